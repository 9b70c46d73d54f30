package com.u3c4u.b2bapp;

import com.u3c4u.b2bapp.standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The stand-in backend for tests and the start: one server per JVM on port 80 (the hosts the app names resolve to
 * 127.0.0.1 through -Djdk.net.hosts.file), over a fresh copy of stubs/server/data.
 */
public final class Backend {
	private static StandInServer server;

	private Backend() {
	}

	public static synchronized StandInServer start() throws IOException {
		if (server == null) {
			Path data = Files.createTempDirectory("standin");
			try (java.util.stream.Stream<Path> files = Files.list(new File("stubs/server/data").toPath())) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Files.copy(f, data.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			server = StandInServer.start(80, data.toFile());
		}
		return server;
	}
}
