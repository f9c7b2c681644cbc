/*
 * Copies the compiled classes out of AAR archives into plain class folders, once for the compile
 * set and once for the test set. main builds the two source subfolders from the first argument and
 * pairs them with the second and third arguments. unpack lists the .aar files, opens each as a
 * zip, and streams every file entry of its nested classes.jar to the matching path under the
 * target folder.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: Maven puts no AAR on a class path, so this copies the classes.jar content of each
 * AAR that dependency:copy-dependencies left in {aar dir}/compile and /test into the main and test
 * class folders. Run by the JDK's source launcher: java AarClasses.java aarDir classes testClasses
 */
public class AarClasses {
	public static void main(String[] args) throws IOException {
		unpack(Path.of(args[0], "compile"), Path.of(args[1]));
		unpack(Path.of(args[0], "test"), Path.of(args[2]));
	}

	private static void unpack(Path aars, Path target) throws IOException {
		// A missing subfolder, for example when no test AARs were copied, is skipped rather than
		// treated as an error.
		if (!Files.isDirectory(aars)) {
			return;
		}
		List<Path> files;
		// Files.list keeps a directory handle open, so the stream is closed and its paths
		// collected before any archive is opened.
		try (Stream<Path> list = Files.list(aars)) {
			files = list.filter(p -> p.toString().endsWith(".aar")).toList();
		}
		for (Path aar : files) {
			try (ZipFile zip = new ZipFile(aar.toFile())) {
				ZipEntry jar = zip.getEntry("classes.jar");
				// An AAR without a classes.jar entry adds nothing.
				if (jar == null) {
					continue;
				}
				// The nested jar is read as a stream straight out of the outer zip, without being
				// written to disk first.
				try (ZipInputStream in = new ZipInputStream(zip.getInputStream(jar))) {
					for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
						Path out = target.resolve(e.getName()).normalize();
						// Directory entries are skipped because parent folders are created for
						// each file; a name that normalises to a path outside target is dropped
						// too, so writes stay inside the class folder.
						if (e.isDirectory() || !out.startsWith(target)) {
							continue;
						}
						Files.createDirectories(out.getParent());
						// Files.copy reads only to the end of the current entry, where
						// ZipInputStream stops; an AAR processed later overwrites a class path
						// that an earlier one already wrote.
						Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}
}
