/*
 * At web-app start, copies resource files packed in the jar that holds this class into the
 * deployed application folder, then initializes the database. contextInitialized reads the
 * velocityRoot and velocitySuffix init parameters and derives the application root from the jar
 * location. It then passes each entry under menuHtml or menuRes to loadResourceFromJar.
 * velocitySuffix must be set before any copy, because loadResourceFromJar uses it to rename .html
 * files.
 */
package com.zensanix.menu.listener;

import com.zensanix.menu.service.initdb.InitDBService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class MenuLoaderListener implements ServletContextListener{

	private static final Logger LOG = Logger.getLogger(MenuLoaderListener.class);
	/**
	 * Static so that every copy sees the suffix read at startup; it is null until
	 * contextInitialized runs.
	 */
	private static String velocitySuffix;//视图解析器后缀
	
	/**
	 * Prefixes of the jar entry names that get copied; toString yields the constant's name.
	 */
	public enum ResDir {
		menuHtml,menuRes
	};
	
	@Override
	public void contextDestroyed(ServletContextEvent src) {
		
	}

	@Override
	public void contextInitialized(ServletContextEvent src) {
		String velocityRoot = src.getServletContext().getInitParameter("velocityRoot");
		LOG.info(String.format("velocity resource dir:%s",velocityRoot));
		velocitySuffix = src.getServletContext().getInitParameter("velocitySuffix");
		LOG.info(String.format("velocity view suffix:%s",velocitySuffix));
		String jarPath = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
		LOG.info(String.format("jar absolute path:%s",jarPath));
		// On Windows the URL path has a slash before the drive letter, as in
		// "/C:/app/WEB-INF/lib/x.jar", so the first character is dropped.
		if(System.getProperty("os.name").toLowerCase().indexOf("windows")>=0){
			jarPath = jarPath.substring(1);
		}
		// Everything before "/WEB-INF/" is the application root; for the path above that is
		// "C:/app". If the path contains no "/WEB-INF/", indexOf returns -1 and substring throws.
		String projectRoot  =jarPath.substring(0, jarPath.indexOf("/WEB-INF/"));
		LOG.info(String.format("project path:%s",projectRoot));
		JarFile jarFile;
		try {
			jarFile = new JarFile(jarPath);
			Enumeration<JarEntry> entries = jarFile.entries();
			while(entries.hasMoreElements()){
				JarEntry entry = entries.nextElement();
				if(entry.isDirectory())
					continue;
				// menuHtml entries go under the velocity root and menuRes entries go directly
				// under the app root, keeping the entry's folders. For example, "menuHtml/a.html"
				// lands in root+velocityRoot+"/menuHtml/" as "a" plus the suffix.
				if(entry.getName().startsWith(ResDir.menuHtml.toString())){
					loadResourceFromJar("/"+entry.getName(),projectRoot+velocityRoot);
				}
				if(entry.getName().startsWith(ResDir.menuRes.toString())){
					loadResourceFromJar("/"+entry.getName(),projectRoot);
				}
			}
			jarFile.close();
			// Runs only after the whole jar has been copied; an IOException skips it and is only
			// printed.
			InitDBService.initDB();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** Separator for JAR entries */
	private static final char JAR_SEPARATOR = '/';
	/**
	 * Copies a resource from the JAR into the given folder.
	 * @param jarResPath The absolute path to the file inside the jar
	 * @param toFolderPath The folder the resource path is appended to
	 */
	public void loadResourceFromJar(String jarResPath,String toFolderPath) throws IOException {
		if (!jarResPath.startsWith(String.valueOf(JAR_SEPARATOR))) {
			throw new IllegalArgumentException("The path has to be absolute (start with '/').");
		}
		if (jarResPath.endsWith(String.valueOf(JAR_SEPARATOR))) {
			throw new IllegalArgumentException("The path has to be absolute (can not end with '/').");
		}
		
		// 获得相对文件夹和文件名称
		int index = jarResPath.lastIndexOf(JAR_SEPARATOR);
		String filename = jarResPath.substring(index + 1);
		// Each ".html" in the name becomes the view suffix, so "list.html" with ".vm" becomes
		// "list.vm".
		filename = filename.replace(".html", velocitySuffix);
		String folderPath = toFolderPath+jarResPath.substring(0, index + 1);
		// If the folder does not exist yet, it will be created
		File dir = new File(folderPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// 创建目标文件 
		filename = folderPath+filename;
		LOG.info(String.format("copy %s to %s", jarResPath, filename));
		File file = new File(filename);
		// An existing file is kept and then overwritten by the stream below; the copy is abandoned
		// only when creating a new file fails.
		if (!file.exists()) {
			if (!file.createNewFile()) {
				LOG.info(String.format("create file failed:%s", filename));
				return;
			}
		}

		byte[] buffer = new byte[1024];
		// Looks the entry up on the classpath by its absolute path; getResource returns null when
		// nothing matches.
		URL url = this.getClass().getResource(jarResPath);
		URLConnection urlConnection = url.openConnection();
		InputStream is = urlConnection.getInputStream();

		if (is == null) {
			throw new FileNotFoundException("File " + jarResPath + " was not found inside JAR.");
		}
		OutputStream os = new FileOutputStream(file);
		try {
			int readBytes;
			// Copies in chunks of up to 1024 bytes until read returns -1, and writes only the
			// readBytes filled in each pass.
			while ((readBytes = is.read(buffer)) != -1) {
				os.write(buffer, 0, readBytes);
			}
		} finally {
			// The finally block flushes and closes both streams even when a read or write throws.
			os.flush();
			os.close();
			is.close();
		}
	}

}
