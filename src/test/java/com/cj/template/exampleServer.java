/*
 * Starts embedded Tomcat serving the example directory as the root web app, with the compiled
 * library classes mounted in and one user in the manager role; main then blocks on the running
 * server.
 */
package com.cj.template;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;

/**
 * Serves the example web app in embedded Tomcat 9, with the library's classes and TLD as its WEB-INF/classes
 */

public class exampleServer {

	public static Tomcat start(int port) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		tomcat.setPort(port);
		// Creates the default connector, which start needs in order to open the port.
		tomcat.getConnector();
		Context ctx = tomcat.addWebapp("", new File("example").getAbsolutePath());
		ctx.setParentClassLoader(exampleServer.class.getClassLoader());
		WebResourceRoot resources = new StandardRoot(ctx);
		resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/classes", new File("target/classes").getAbsolutePath(), "/"));
		ctx.setResources(resources);
		// Checks sent credentials on every page, so pages without a security constraint still see
		// the logged-in user's role.
		ctx.setPreemptiveAuthentication(true);
		tomcat.addUser("ann", "secret");
		tomcat.addRole("ann", "manager");
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		start(8080).getServer().await();
	}
}
