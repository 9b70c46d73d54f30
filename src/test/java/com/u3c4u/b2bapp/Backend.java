package com.u3c4u.b2bapp;

import com.u3c4u.b2bapp.standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The stand-in backend for tests and the start: one server per JVM on port 80 of the address that the hosts file
 * (-Djdk.net.hosts.file, stubs/server/hosts: 127.0.0.1) gives the shop's hosts, over a fresh copy of stubs/server/data.
 * Each test class runs in a JVM of its own (the pom's surefire setting), so no class sees what another one changed.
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
			// port 80 on the address the hosts file (-Djdk.net.hosts.file) gives the shop's server
			server = StandInServer.start(new InetSocketAddress(InetAddress.getByName("services.mall.example"), 80), data.toFile());
		}
		return server;
	}
}
