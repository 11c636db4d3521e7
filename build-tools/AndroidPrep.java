// Build helper run by maven-antrun-plugin in generate-sources (java source-launcher mode, JDK 11+).
// 1. jetifies AARs that still reference android.support.* (dagger-android-support 2.22.1, glide 4.9.0, calligraphy)
// 2. unpacks every AAR: classes.jar (+ libs/*.jar) -> classes dir, res/ and assets/ -> work dir, reads manifest package
// 3. runs Debian aapt (aapt1): R.java for app + all library packages, resource APK for Robolectric
// 4. writes com/android/tools/test_config.properties for Robolectric
// 5. makes an unshaded copy of the kotlin-android-extensions compiler plugin for kotlin-maven-plugin
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Every step reads its settings from the static opts map that main fills first. The order in main
 * matters: aapt runs after the app AARs are processed, because that pass fills the package list,
 * the resource dirs and the merged assets that aapt reads.
 */
public class AndroidPrep {
  /**
   * Option name with its leading "--" removed, mapped to the value after it; an absent required
   * option yields null, and Paths.get then throws.
   */
  static Map<String, String> opts = new HashMap<>();

  public static void main(String[] a) throws Exception {
    // Arguments are taken in pairs, so a last name without a value is dropped and a repeated name
    // keeps its last value; "--work out --aars a.aar" gives work=out and aars=a.aar.
    for (int i = 0; i + 1 < a.length; i += 2) opts.put(a[i].replaceFirst("^--", ""), a[i + 1]);
    Path work = Paths.get(opts.get("work"));
    Files.createDirectories(work);
    List<String> pkgs = new ArrayList<>();
    List<Path> resDirs = new ArrayList<>();
    Path assets = work.resolve("assets");
    // The merged assets dir is rebuilt each run, and the app's own assets go in before any AAR's;
    // since copyTree never overwrites, an app asset wins over an AAR asset at the same path.
    deleteTree(assets);
    Files.createDirectories(assets);
    copyTree(Paths.get(opts.get("assets")), assets);
    processAars(split(opts.get("aars")), work.resolve("aars"), Paths.get(opts.get("classes")), pkgs, resDirs, assets);
    // Test AARs add only classes, to the test classes dir: their packages and res dirs go to lists
    // that are dropped, and the null assets path skips their assets. Without a test-aars option
    // the list is empty.
    processAars(split(opts.getOrDefault("test-aars", "")), work.resolve("test-aars"), Paths.get(opts.get("test-classes")), new ArrayList<>(), new ArrayList<>(), null);
    aapt(work, pkgs, resDirs, assets);
    if (opts.containsKey("kae-jar")) unshade(Paths.get(opts.get("kae-jar")), Paths.get(opts.get("kae-out")));
  }

  static List<Path> split(String s) {
    List<Path> r = new ArrayList<>();
    // Blank pieces are skipped, so an empty string or a doubled path separator adds no empty path.
    for (String p : s.split(File.pathSeparator)) if (!p.isBlank()) r.add(Paths.get(p.trim()));
    return r;
  }

  /**
   * Unpacking is cached per AAR by a .done stamp in its unpack dir and redone from an empty dir
   * when the stamp is missing or older than the AAR. Jars, res dirs, assets and package names are
   * gathered for every AAR, cached or not. The merged jar goes next to outDir, e.g.
   * work/aars-classes.jar for work/aars.
   */
  static void processAars(List<Path> aars, Path outDir, Path classesDir, List<String> pkgs, List<Path> resDirs, Path assets) throws Exception {
    // Built on first need, then reused for the rest of this call; it stays null when no AAR needs
    // jetifying.
    Object processor = null;
    List<Path> jars = new ArrayList<>();
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = outDir.resolve(name);
      Path stamp = dir.resolve(".done");
      if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
        deleteTree(dir);
        Files.createDirectories(dir);
        Path src = aar;
        if (referencesSupportLib(aar)) {
          if (processor == null) processor = newJetifier();
          src = dir.resolve(name + "-jetified.aar");
          jetify(processor, aar, src);
          System.out.println("[android-prep] jetified " + name);
        }
        unzip(src, dir, e -> e.equals("AndroidManifest.xml") || e.equals("R.txt") || e.startsWith("res/") || e.startsWith("assets/")
            || e.equals("classes.jar") || (e.startsWith("libs/") && e.endsWith(".jar")));
        // The stamp is written last, so an unpack that throws midway leaves no stamp and is redone
        // on the next run.
        Files.writeString(stamp, "");
      }
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs"))) try (var s = Files.list(dir.resolve("libs"))) { s.forEach(jars::add); }
      if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
      // Several AARs share one assets dir, and the first copy of a path is kept.
      if (assets != null && Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
      Path mf = dir.resolve("AndroidManifest.xml");
      if (Files.exists(mf)) {
        // The package is taken by regex from the raw manifest text, first match only. A manifest
        // without one adds nothing, and a package already listed is not added twice.
        var m = java.util.regex.Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(mf));
        if (m.find() && !pkgs.contains(m.group(1))) pkgs.add(m.group(1));
      }
    }
    // AAR classes go straight into target/classes (javac, kotlinc, surefire see them there; kapt gets -classpath, see pom.xml)
    for (Path j : jars) unzip(j, classesDir, e -> e.endsWith(".class") && !e.startsWith("META-INF/"));
    // ...and the same classes as one jar for kotlinc/kapt (see pom.xml)
    mergeJars(jars, outDir.resolveSibling(outDir.getFileName() + "-classes.jar"));
  }

  // all AAR classes in one jar, the file behind a system-scoped dependency (see pom.xml)
  static void mergeJars(List<Path> jars, Path out) throws IOException {
    Files.createDirectories(out.getParent());
    // A class name found in several jars is written once, from the first jar in list order.
    Set<String> seen = new HashSet<>();
    // The jar is built as a .tmp sibling and moved over out at the end, so a merge that throws
    // leaves the previous jar untouched.
    Path tmp = out.resolveSibling(out.getFileName() + ".tmp");
    try (ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
      for (Path j : jars) {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(j)))) {
          for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || !n.endsWith(".class") || n.startsWith("META-INF/") || !seen.add(n)) continue;
            zout.putNextEntry(new ZipEntry(n));
            in.transferTo(zout);
            zout.closeEntry();
          }
        }
      }
    }
    Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * The nested classes.jar is read as a stream. Each class's bytes are decoded as ISO-8859-1, one
   * char per byte, so ASCII package names in the class file appear as plain text for the regex. An
   * AAR without classes.jar is never jetified.
   */
  static boolean referencesSupportLib(Path aar) throws IOException {
    try (ZipFile z = new ZipFile(aar.toFile())) {
      ZipEntry e = z.getEntry("classes.jar");
      if (e == null) return false;
      boolean refs = false;
      try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
          // androidx.core itself ships AIDL classes under android/support/v4/{os,app}: such a jar is already AndroidX
          if (c.getName().startsWith("android/support/")) return false;
          // After the first hit no more class bytes are read, but the scan goes on, so a later
          // android/support/ entry can still return false.
          if (refs || !c.getName().endsWith(".class")) continue;
          String s = new String(in.readAllBytes(), "ISO-8859-1");
          // (?s) lets "." cross line-break bytes in the binary data; only the listed support
          // packages count.
          refs = s.matches("(?s).*android/support/(v4|v7|v13|design|graphics|transition|customtabs|constraint)/.*");
        }
      }
      return refs;
    }
  }

  // Jetifier (com.android.tools.build.jetifier:jetifier-processor, Maven Central) through reflection-free API
  static Object newJetifier() {
    var config = com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig();
    return com.android.tools.build.jetifier.processor.Processor.Companion.createProcessor3(
        config, false /*reversed*/, false /*rewritingSupportLib*/, true /*useFallbackIfTypeIsMissing*/,
        false /*allowAmbiguousPackages*/, false /*stripSignatures*/, null /*dataBindingVersion*/);
  }

  static void jetify(Object p, Path in, Path out) {
    var proc = (com.android.tools.build.jetifier.processor.Processor) p;
    proc.transform(Set.of(new com.android.tools.build.jetifier.processor.FileMapping(in.toFile(), out.toFile())), true);
  }

  static void aapt(Path work, List<String> pkgs, List<Path> resDirs, Path assets) throws Exception {
    Path gen = Paths.get(opts.get("gen"));
    // gen is wiped first, so R sources of a package no longer in the build are not compiled again.
    deleteTree(gen);
    Files.createDirectories(gen);
    Path apk = work.resolve("resources.ap_");
    // aapt gives the leftmost -S dir precedence, so the app's res overrides a library resource of
    // the same name. --auto-add-overlay admits resources found only in library dirs. Unset sdk
    // options default to 21 and 34.
    List<String> cmd = new ArrayList<>(List.of(opts.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "-M", opts.get("manifest"), "--custom-package", opts.get("package"), "-I", opts.get("framework"), "-J", gen.toString(), "-F", apk.toString(),
        "--min-sdk-version", opts.getOrDefault("min-sdk", "21"), "--target-sdk-version", opts.getOrDefault("target-sdk", "34"),
        "-S", opts.get("res")));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    cmd.add("-A"); cmd.add(assets.toString());
    // Package names joined by ':' make aapt write an R.java under each of them with the app's ids;
    // an empty list leaves the option out.
    if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
    // The command is saved before it runs, one argument per line with shell line continuations, so
    // a failed run can be repeated by hand.
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
    Process pr = new ProcessBuilder(cmd).inheritIO().start();
    if (pr.waitFor() != 0) throw new RuntimeException("aapt failed, command in " + work.resolve("aapt-command.txt"));
    // compile the R classes right away (like Gradle's R.jar): kotlinc then sees them as binaries, not 38 big Java sources
    List<String> rFiles = new ArrayList<>();
    try (var s = Files.walk(gen)) { s.filter(f -> f.toString().endsWith(".java")).forEach(f -> rFiles.add(f.toString())); }
    for (String dest : List.of(opts.get("classes"), work.resolve("r-classes").toString())) {
      List<String> jc = new ArrayList<>(List.of("-nowarn", "-source", "8", "-target", "8", "-Xlint:-options", "-d", dest));
      jc.addAll(rFiles);
      if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, jc.toArray(new String[0])) != 0)
        throw new RuntimeException("javac of R.java failed");
    }
    // Robolectric binary-resources mode reads this from the test class path
    Path cfg = Paths.get(opts.get("test-config"));
    Files.createDirectories(cfg.getParent());
    Properties p = new Properties();
    p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    p.setProperty("android_merged_manifest", Paths.get(opts.get("manifest")).toAbsolutePath().toString());
    p.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
    p.setProperty("android_custom_package", opts.get("package"));
    try (Writer w = Files.newBufferedWriter(cfg)) { p.store(w, "generated by build-tools/AndroidPrep.java"); }
  }

  // kotlin-android-extensions is built for kotlin-compiler-embeddable (com.intellij shaded to org.jetbrains.kotlin.com.intellij);
  // kotlin-maven-plugin runs the unshaded kotlin-compiler, so undo the relocation.
  static void unshade(Path in, Path out) throws IOException {
    // Skipped when out is at least as new as in, so later builds reuse the copy.
    if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) >= 0) return;
    Files.createDirectories(out.getParent());
    Remapper rm = new Remapper() {
      // Only names under the relocated prefix change:
      // org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes com/intellij/psi/PsiElement, and
      // other org/jetbrains/kotlin names stay.
      @Override public String map(String n) { return n.startsWith("org/jetbrains/kotlin/com/intellij/") ? n.substring("org/jetbrains/kotlin/".length()) : n; }
    };
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in)); ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        byte[] b = zin.readAllBytes();
        if (e.getName().endsWith(".class")) {
          ClassReader cr = new ClassReader(b);
          // Flags 0 copy the input's frames and max sizes rather than recomputing them, and
          // renaming types leaves those intact; entries that are not classes are copied byte for
          // byte.
          ClassWriter cw = new ClassWriter(0);
          cr.accept(new ClassRemapper(cw, rm), 0);
          b = cw.toByteArray();
        }
        zout.putNextEntry(new ZipEntry(e.getName()));
        zout.write(b);
        zout.closeEntry();
      }
    }
  }

  interface Filter { boolean ok(String name); }

  static void unzip(Path zip, Path dest, Filter f) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !f.ok(e.getName())) continue;
        Path t = dest.resolve(e.getName()).normalize();
        // An entry whose normalized target lies outside dest, such as ../x, is skipped.
        if (!t.startsWith(dest)) continue;
        Files.createDirectories(t.getParent());
        Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * A missing source is a no-op. Existing target files are never overwritten, so when several
   * sources fill one dir, the first copy of each path stays.
   */
  static void copyTree(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (var s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t); else if (!Files.exists(t)) Files.copy(p, t);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order puts each path after its children, so every directory is emptied before it is
    // deleted.
    try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
  }
}
