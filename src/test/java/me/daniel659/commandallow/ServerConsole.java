package me.daniel659.commandallow;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server on the packaged plug-in jar, as the README's start command does, and types at its
 * console.
 */
final class ServerConsole {
    private final Process process;
    private final BufferedWriter input;
    private final Thread reader;
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();

    /**
     * Settings as on the command line: a version, then LuckPerms and ProtocolLib where wanted.
     */
    ServerConsole(Path folder, String... settings) throws IOException {
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"), "-jar",
                "../stubs/target/server.jar", folder.toString(), "target/CommandAllow.jar"));
        command.addAll(List.of(settings));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        input = process.outputWriter();
        reader = new Thread(() -> process.inputReader().lines().forEach(output::add));
        reader.start();
    }

    /**
     * Writes config.yml before the start: the bundled default with each pair of texts replaced.
     */
    static void writeConfig(Path folder, String... replacements) throws IOException {
        String config = Files.readString(Paths.get("../src/main/resources/config.yml"));
        for (int i = 0; i < replacements.length; i += 2) {
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        Path file = folder.resolve("plugins/CommandAllow/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
    }

    ServerConsole send(String... lines) throws IOException {
        for (String line : lines) {
            input.write(line);
            input.newLine();
        }
        input.flush();
        return this;
    }

    /**
     * The output up to the first line that holds the text.
     */
    String await(String text) throws InterruptedException {
        StringBuilder read = new StringBuilder();
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (true) {
            String line = output.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                fail("No line with '" + text + "' in:\n" + read);
            }
            read.append(line).append('\n');
            if (line.contains(text)) {
                return read.toString();
            }
        }
    }

    /**
     * Ends the console's input, which stops the server, and gives the rest of the output.
     */
    String stop() throws Exception {
        input.close();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        reader.join();
        List<String> rest = new ArrayList<>();
        output.drainTo(rest);
        return String.join("\n", rest);
    }
}
