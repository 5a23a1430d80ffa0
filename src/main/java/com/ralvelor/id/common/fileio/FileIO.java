package com.ralvelor.id.common.fileio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * File helpers.
 */
public class FileIO {

    private FileIO() {
        // not to be instantiated
    }

    /**
     * Returns the lines of a text file, or null when it holds none.
     */
    public static String[] readText(String fileName) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8);
        return lines.isEmpty() ? null : lines.toArray(new String[0]);
    }
}
