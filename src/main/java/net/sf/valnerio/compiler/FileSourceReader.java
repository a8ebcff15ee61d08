package net.sf.valnerio.compiler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Reads a source file as bytes. */
public class FileSourceReader {

    public byte[] readAll(String fileName) throws IOException {
	return Files.readAllBytes(new File(fileName).toPath());
    }
}
