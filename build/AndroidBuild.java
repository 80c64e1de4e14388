// The Android steps that Maven lacks, run once in generate-sources (see pom.xml and ../shared/BUILD.md):
// jetifies mosby's support-library AARs, unpacks every AAR (classes into the class folders), runs Debian's aapt
// over the app's and the libraries' resources, writes R.java for the app and each library package, and writes
// Robolectric's test_config.properties.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Set by main from its first two arguments before any helper runs; every helper resolves its
     * inputs and outputs against these two folders.
     */
    static Path base, target;

    /**
     * The third argument is the framework resource package that aapt takes with -I. The order of
     * steps matters: AARs are unpacked before aapt so their res folders can be passed to it, and
     * aapt writes R.txt before the library R classes are built from it.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        String frameworkRes = args[2];
        List<Path> compile = new ArrayList<>(readList("aars-compile.txt"));
        compile.addAll(jetify());
        List<Path> test = readList("aars-test.txt");
        // An AAR named in both lists is unpacked only into the main class folder.
        test.removeAll(readList("aars-compile.txt"));

        // Insertion order is the unpack order, which sets the order of the libraries' -S folders.
        // A later AAR with the same package replaces the earlier folder.
        Map<String, Path> libs = new LinkedHashMap<>(); // package -> unpacked folder
        for (Path aar : compile) libs.putAll(unpack(aar, target.resolve("classes")));
        for (Path aar : test) libs.putAll(unpack(aar, target.resolve("test-classes")));

        Path gen = target.resolve("generated-sources/android");
        Path symbols = target.resolve("aapt-symbols");
        Path ids = writeIds();
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        // aapt v1 gives earlier -S folders priority, so the app's res wins over the library
        // folders that follow. --auto-add-overlay lets those later folders add resources the app
        // lacks. -m places R.java under its package folders inside gen.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString(), "-S", ids.toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        for (Path lib : libs.values()) {
            if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
        }
        cmd.addAll(List.of("--output-text-symbols", symbols.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> values = new HashMap<>();
        // Example line: "int string app_name 0x7f0e0001", keyed here as "string app_name".
        // Splitting into at most four fields keeps an int[] value such as "{ 0x7f030001,
        // 0x7f030002 }" in one piece.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            values.put(f[1] + " " + f[2], f[3]);
        }
        // Library classes refer to their own package's R, so each library with a non-empty R.txt
        // gets one that holds the app table's values.
        for (Map.Entry<String, Path> lib : libs.entrySet()) {
            Path rtxt = lib.getValue().resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) writeLibraryR(lib.getKey(), Files.readAllLines(rtxt), values, gen);
        }

        // Written where Robolectric looks on the test classpath, pointing it at aapt's package and
        // at the app manifest.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=club.weldebex\n");
    }

    /**
     * Splits on the platform path separator and drops empty segments, so with ':' the text
     * "a.aar::b.aar" gives two paths. A missing or blank file gives an empty list.
     */
    static List<Path> readList(String name) throws IOException {
        Path f = target.resolve(name);
        if (!Files.exists(f)) return new ArrayList<>();
        return Arrays.stream(Files.readString(f).trim().split(File.pathSeparator))
                .filter(s -> !s.isEmpty()).map(Paths::get).collect(Collectors.toList());
    }

    /** Rewrites the AARs built on the old support library (target/aar-support) to AndroidX. */
    static List<Path> jetify() throws IOException {
        Path in = target.resolve("aar-support"), out = target.resolve("aar-jetified");
        Files.createDirectories(out);
        Set<FileMapping> mappings = new HashSet<>();
        List<Path> result = new ArrayList<>();
        try (Stream<Path> s = Files.list(in)) {
            // Every AAR is returned with its aar-jetified path, but only those without an output
            // yet are queued, so a rerun redoes no finished rewrite.
            for (Path aar : s.collect(Collectors.toList())) {
                Path to = out.resolve(aar.getFileName());
                result.add(to);
                if (!Files.exists(to)) mappings.add(new FileMapping(aar.toFile(), to.toFile()));
            }
        }
        if (!mappings.isEmpty()) {
            Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, true, null);
            processor.transform2(mappings, true, false);
        }
        return result;
    }

    /** Unpacks an AAR once; its classes go to classDir. Returns its package and folder. */
    static Map<String, Path> unpack(Path aar, Path classDir) throws IOException {
        Path dir = target.resolve("aars").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        // The manifest marks a finished unpack, so a rerun skips the unzip, and the values.xml
        // patch runs once per folder.
        if (!Files.exists(dir.resolve("AndroidManifest.xml"))) {
            unzip(aar, dir);
            Path values = dir.resolve("res/values/values.xml");
            // Both attribute orders are handled: <attr format="string" name="android:text" and
            // <attr name="android:text" format="string" both become <attr name="android:text".
            if (Files.exists(values)) {
                // aapt v1 rejects a format on an attr of the android namespace
                Files.writeString(values, Files.readString(values)
                        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                        .replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1"));
            }
        }
        // Jars are copied on every run, even for an AAR unpacked earlier, so a cleaned class
        // folder is filled again. A later jar overwrites same-named classes from an earlier one.
        Files.createDirectories(classDir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(j -> j.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) unzip(jar, classDir);
        // The first package attribute names the library. If the manifest has none, m.group throws
        // IllegalStateException.
        String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        m.find();
        return Map.of(m.group(1), dir);
    }

    /**
     * Each file's parent folders are created as needed, so directory entries are skipped, and
     * META-INF entries never reach the class folders. Files.copy reads only the current entry,
     * because ZipInputStream ends the stream at each entry's end.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path to = dir.resolve(e.getName()).normalize();
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Files.createDirectories(to.getParent());
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Declares every id of the app's XML, so aapt v1 accepts an @id/x used before its @+id/x. */
    static Path writeIds() throws IOException {
        // The TreeSet sorts and removes duplicates, so @+id/title in one layout and @id/title in
        // another give a single item.
        Set<String> ids = new TreeSet<>();
        // @android:id/x does not match, because "id/" or "+id/" must follow the @ directly.
        Pattern id = Pattern.compile("@\\+?id/(\\w+)");
        Path res = base.resolve("src/main/res");
        if (Files.isDirectory(res)) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = id.matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        Path dir = target.resolve("ids-res/values");
        Files.createDirectories(dir);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String i : ids) sb.append("    <item type=\"id\" name=\"").append(i).append("\"/>\n");
        Files.writeString(dir.resolve("ids.xml"), sb.append("</resources>\n"));
        // Returns target/ids-res, the res root aapt expects with -S. With no res folder, the file
        // still holds an empty resources element.
        return dir.getParent();
    }

    /** A library's R: its own symbols, with the ids of the one compiled table; not final, as a library's R is. */
    static void writeLibraryR(String pkg, List<String> symbols, Map<String, String> values, Path gen) throws IOException {
        // TreeMap orders the nested classes by resource type. Example: the library line "int
        // string title 0x7f0e0001", with 0x7f0e0012 stored for "string title" in the app table,
        // becomes "public static int title = 0x7f0e0012;" in class string. Library symbols absent
        // from that table are left out.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : symbols) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String value = values.get(f[1] + " " + f[2]);
            if (value == null) continue;
            types.computeIfAbsent(f[1], t -> new StringBuilder())
                    .append("        public static ").append(f[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            sb.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
        }
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.append("}\n"));
    }
}
