package com.calvotor.vtc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine stand-in's lines, which the test run has it append to the file named by VT4_LOG.
 */
public final class EngineLog
{
    private static final File FILE = new File(System.getenv("VT4_LOG"));
    private long mMark = FILE.length();

    /** The lines the engine has written since this log was made or last read, without "VT4 ". */
    public List<String> take() throws IOException
    {
        List<String> lines = new ArrayList<String>();
        if (!FILE.exists())
            return lines;
        byte[] all = Files.readAllBytes(FILE.toPath());
        String text = new String(all, (int) mMark, all.length - (int) mMark, StandardCharsets.UTF_8);
        mMark = all.length;
        for (String line : text.split("\n"))
            if (line.startsWith("VT4 ") && !line.startsWith("VT4 getGamePlayState"))
                lines.add(line.substring(4));
        return lines;
    }
}
