package ex.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files with one extension, case ignored.
 */
public class MyFileFilter extends FileFilter {

	private final String extension;
	private final String description;

	public MyFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || extension.equalsIgnoreCase(getExtension(f));
	}

	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * The lower-case text after the last dot of the file's name, or null when there is none.
	 */
	public static String getExtension(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : name.substring(dot + 1).toLowerCase();
	}
}
