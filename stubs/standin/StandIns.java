/*
 * Starts the three stand-in servers together on 127.0.0.1 (not the real services): the push
 * stand-in (UDP 9966, TCP 9999), the camera stand-in (TCP and UDP 9000, cameras AUVI000000000001
 * and 88888888, door-bell AUVI000000000002, password admin) and the cloud stand-in (HTTP 8080).
 * Console: "code <account>" prints the verification code last sent to an account; "version <n>"
 * sets the app version (versionCode) the cloud offers; the camera stand-in's lines
 * (CameraServer.CONSOLE: a camera's events, its SD card out and in, pairing by sound or SmartConfig).
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import standin.camera.CameraServer;
import standin.cloud.CloudServer;
import standin.push.PushServer;

public class StandIns {

	public static void main(String[] args) throws Exception {
		new PushServer("127.0.0.1", 9966, 9999).start();
		CameraServer camera = new CameraServer(9000, 9000, "127.0.0.1", 9999);
		camera.addCamera("AUVI000000000001", "admin", "0");
		camera.addCamera("AUVI000000000002", "admin", "1");
		camera.addCamera("88888888", "admin", "0");
		camera.start();
		CloudServer cloud = new CloudServer();
		cloud.start(8080);
		System.out.println("stand-ins: cloud http://127.0.0.1:8080/, camera 127.0.0.1:9000, push 127.0.0.1:9966/9999");
		System.out.println("console: code <account> | version <versionCode> | " + CameraServer.CONSOLE);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			if (w.length == 2 && w[0].equals("code"))
				System.out.println(cloud.codeFor(w[1]));
			else if (w.length == 2 && w[0].equals("version"))
				cloud.version = w[1];
			else if (!camera.command(line))
				System.out.println("? " + line);
		}
		while (true) // stdin closed (started in the background): keep serving
			Thread.sleep(60000);
	}
}
