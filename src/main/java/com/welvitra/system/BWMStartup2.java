/*
 * Loads a model server class by reflection, appends a fixed jar path to the
 * netbeans.dynamic.classpath system property, writes that value into dynamicClassPath.txt and then
 * calls the class's openReadChannel with the command-line arguments.
 */
package com.welvitra.system;

import java.io.RandomAccessFile;
import java.lang.reflect.Method;

public class BWMStartup2 {
	public static void main(String[] args) {
		String modelServer = "com.welvitra.model.ModelServer";
		String BWMDesktopJar = ";E:\\jbwmdesktop\\jbwmdesktop\\modules\\com-welvitra-bwmdesk.jar";
		try {
			Class c = Class.forName(modelServer);
			c.getMethods();
			// The lookups run first, so if the class or method is missing, neither the property
			// nor the file is changed.
			Method method = c.getMethod("openReadChannel", new Class[] { String[].class });
			RandomAccessFile raf = new RandomAccessFile("dynamicClassPath.txt", "rw");
			String s1 = System.getProperty("netbeans.dynamic.classpath");
			System.setProperty("netbeans.dynamic.classpath", s1 + BWMDesktopJar);
			raf.writeBytes(s1 + BWMDesktopJar);
			raf.close();
			method.invoke(c.newInstance(), new Object[] { args });
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
