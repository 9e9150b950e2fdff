// Build step run by Maven (exec-maven-plugin) before compiling: Maven puts no AAR on a class path and has no aapt step.
// For each AAR that target/aar-compile.txt (and, test-only, target/aar-test.txt) lists, it copies the classes of
// classes.jar and libs/*.jar into target/classes (test-only ones into target/test-classes), collects each AAR's res/,
// and runs Debian's aapt over src/main/res and those folders: R classes for the app and every library package with
// resources (target/generated-sources/r) and the resource apk that Robolectric loads (target/resources.ap_).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Paths: args[0] is the project base directory, and args[1] is a framework resource apk that aapt
 * later reads through -I. If either argument is missing, the index throws before any work starts.
 */
public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = base.resolve("target"), frameworkRes = Paths.get(args[1]);
        // readList returns an empty set when a list file is absent, so a build with no test-only
        // AARs still runs.
        Set<String> compile = readList(target.resolve("aar-compile.txt"));
        Set<String> test = readList(target.resolve("aar-test.txt"));
        // An AAR named in both lists is unpacked once, into target/classes, and never again into
        // target/test-classes.
        test.removeAll(compile);
        List<Path> resDirs = new ArrayList<>();
        // The TreeSet sorts and deduplicates package names, so two AARs that declare the same
        // package add one entry. The joined --extra-packages value is then the same from run to
        // run.
        Set<String> packages = new TreeSet<>();
        for (String aar : compile) unpack(Paths.get(aar), target, target.resolve("classes"), resDirs, packages);
        for (String aar : test) unpack(Paths.get(aar), target, target.resolve("test-classes"), resDirs, packages);
        // The package cn.selvolio.wushan is kept out of the extra-package list even if an AAR
        // manifest declares it.
        packages.remove("cn.selvolio.wushan");

        // Framework attributes of API 31 that framework-res of API 29 lacks: android:lStar (used by the AARs) and
        // android:dataExtractionRules (the app's manifest).
        Path lstar = target.resolve("lstar");
        // This stub manifest names the package android, so the attrs defined next are in the
        // android namespace. Its apk is passed later with -I beside framework-res.
        write(lstar.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        // The <public> entries fix the id each attr gets, instead of leaving the choice to aapt,
        // so references resolved against this stub carry exactly those values.
        write(lstar.resolve("res/values/attrs.xml"), "<resources>\n  <attr name=\"lStar\" format=\"float\"/>\n"
                + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n"
                + "  <attr name=\"dataExtractionRules\" format=\"reference\"/>\n"
                + "  <public type=\"attr\" name=\"dataExtractionRules\" id=\"0x0101063e\"/>\n</resources>\n");
        // -f overwrites an existing lstar.apk. -x builds the stub as an extending package, in the
        // way framework resources are built, rather than as an application.
        run(List.of("aapt", "package", "-f", "-x", "-M", lstar.resolve("AndroidManifest.xml").toString(),
                "-S", lstar.resolve("res").toString(), "-F", target.resolve("lstar.apk").toString()));

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // aapt takes -S directories left to right and the first match wins, so src/main/res
        // overrides AAR resources with the same name. --auto-add-overlay lets the later folders
        // add resources that the app folder does not have. -m creates package directories under
        // -J.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-I", target.resolve("lstar.apk").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // For every package joined here with ':', aapt writes an R class that carries the app's
        // final ids.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        run(cmd);
    }

    /**
     * The list is split on the platform path separator, and only entries ending in .aar are kept,
     * so jar entries are dropped. An empty file yields one empty entry and so an empty set.
     * LinkedHashSet keeps the file order, which later sets the -S order, and drops repeated paths.
     */
    static Set<String> readList(Path p) throws IOException {
        Set<String> s = new LinkedHashSet<>();
        if (Files.exists(p))
            for (String e : Files.readString(p).trim().split(File.pathSeparator))
                if (e.endsWith(".aar")) s.add(e);
        return s;
    }

    static void unpack(Path aar, Path target, Path classes, List<Path> resDirs, Set<String> packages) throws IOException {
        // The .aar suffix is stripped for the extraction folder, for example foo-1.0.aar becomes
        // target/aars/foo-1.0.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        // The classes directory is created even when the AAR carries no jar.
        Files.createDirectories(classes);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory()) continue;
                String n = e.getName();
                try (InputStream in = zip.getInputStream(e)) {
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) copyJar(in, classes);
                    else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                        Path out = dir.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = in.readAllBytes();
                        // aapt v1 does not know aapt2's <id name="x"/> form.
                        if (n.startsWith("res/values") && n.endsWith(".xml"))
                            data = new String(data, "UTF-8").replaceAll("<id name=", "<item type=\"id\" name=").getBytes("UTF-8");
                        Files.write(out, data);
                    }
                }
            }
        }
        Path res = dir.resolve("res");
        Path manifest = dir.resolve("AndroidManifest.xml");
        // An AAR without res/ or without a manifest contributes classes only.
        if (Files.isDirectory(res) && Files.exists(manifest)) {
            // A res tree that holds only empty folders is skipped, and no package is recorded for
            // it.
            try (var files = Files.walk(res)) { if (files.noneMatch(Files::isRegularFile)) return; }
            // The first package="..." match in the manifest is used. If there is no match, the
            // AAR's resources are left out of the aapt run.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (m.find()) { packages.add(m.group(1)); resDirs.add(res); }
        }
    }

    /**
     * The nested jar is read straight from the AAR entry stream, with no temporary file. The jar
     * manifest and .SF/.RSA/.DSA signature files are skipped, so one library's metadata does not
     * end up in the shared classes folder.
     */
    static void copyJar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            // Files.copy on a ZipInputStream reads only up to the end of the current entry, so the
            // loop then moves on to the next one.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void write(Path p, String s) throws IOException {
        Files.createDirectories(p.getParent());
        Files.writeString(p, s);
    }

    /**
     * stderr is merged into stdout, and the whole output is read before waitFor, so the child
     * cannot stall on a full pipe. Blank lines and lines matching the listed messages are dropped,
     * and the rest is echoed. A non-zero exit code raises an exception naming the tool and the
     * code.
     */
    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is decoded with the platform default charset.
        String out = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        for (String line : out.split("\n"))
            if (!line.isBlank() && !line.matches(".*(beyond type entryCount|entry count inconsistent|is larger than entry count|Package not found for resource #0101).*")) System.out.println(line);
        if (rc != 0) throw new IllegalStateException(cmd.get(0) + " failed: " + rc);
    }
}
