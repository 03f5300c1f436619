/*
 * Unpacks the AAR archives named in two Maven-written lists, copies the classes in their jars into
 * the main or test class folders, and patches their XML resources into a form aapt accepts. One
 * aapt run then links the app's res folder with every non-empty library res folder. Afterwards the
 * symbol table aapt writes into target is read into a map keyed by "type name", and each library's
 * R.txt is rewritten against it. The order matters: fixResources must finish before aapt starts,
 * and writeLibraryR needs the R.txt that only exists once aapt has succeeded.
 */
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step run by Maven (JDK only): puts the classes of the AAR dependencies on the class path
 * (target/classes, test-only AARs into target/test-classes), links the app's resources with the AARs'
 * resources through Debian's aapt (R for the app, target/resources.ap_ for Robolectric) and writes an
 * R class for each library package from its R.txt with the ids of the merged table.
 * Arguments: target dir, src/main dir, framework-res.apk.
 */
public class AarTool {
    /**
     * Namespace of inline aapt:attr elements; fixResources searches for it as plain text and
     * extractInlineResources uses it as a DOM namespace.
     */
    static final String AAPT_NS = "http://schemas.android.com/aapt";

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path main = Paths.get(args[1]);
        String framework = args[2];
        Set<String> mainAars = readList(target.resolve("aars-main.txt"));
        Set<String> testAars = readList(target.resolve("aars-test.txt"));
        // An AAR in both lists is unpacked once, into target/classes only.
        testAars.removeAll(mainAars);

        Path unpacked = target.resolve("aars");
        Path gen = target.resolve("generated-sources/r");
        // Clearing gen first keeps R classes of libraries that are no longer listed from being
        // compiled.
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> aaptArgs = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-I", framework, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", target.toString(),
                "-S", main.resolve("res").toString()));
        Map<String, Path> libraries = new HashMap<>();
        // Libraries are unpacked in list order, so a class that appears in two AARs ends up as the
        // copy from the later one.
        for (String aar : mainAars) {
            Path dir = unpack(aar, unpacked, target.resolve("classes"));
            Path res = dir.resolve("res");
            // Only a res folder with at least one entry is passed to aapt as another -S folder.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                fixResources(res);
                aaptArgs.add("-S");
                aaptArgs.add(res.toString());
            }
            // The package is the first package="..." match in the manifest text; a library without
            // R.txt or without a match gets no R class, and two AARs with the same package keep
            // the later one.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (Files.exists(dir.resolve("R.txt")) && m.find()) {
                libraries.put(m.group(1), dir.resolve("R.txt"));
            }
        }
        for (String aar : testAars) {
            unpack(aar, unpacked, target.resolve("test-classes"));
        }
        Process aapt = new ProcessBuilder(aaptArgs).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Map<String, String> merged = new HashMap<>();
        // Each line splits into at most four fields: type, class, name and value, e.g. "int[]
        // styleable Foo { 0x7f010000, 0x7f010001 }" keeps the whole brace list as its value
        // because of the limit 4.
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            merged.put(p[1] + " " + p[2], p[3]);
        }
        // Library R values come from the merged table, so they match the ids inside resources.ap_
        // and the app's R.
        for (Map.Entry<String, Path> lib : libraries.entrySet()) {
            writeLibraryR(lib.getKey(), lib.getValue(), merged, gen);
        }
    }

    static Set<String> readList(Path file) throws Exception {
        Set<String> set = new LinkedHashSet<>();
        // The file holds one line joined by the platform path separator; empty pieces are dropped,
        // and the LinkedHashSet removes duplicates while keeping order.
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isEmpty()) {
                set.add(s);
            }
        }
        return set;
    }

    /** Unzips the AAR into its own folder and its classes.jar and libs/*.jar into the class folder. */
    static Path unpack(String aar, Path unpacked, Path classes) throws Exception {
        // Each AAR gets a folder named after its file, e.g. "foo-1.0.aar" unpacks into
        // aars/foo-1.0, and the folder is emptied first.
        String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
        Path dir = unpacked.resolve(name);
        deleteTree(dir);
        try (ZipFile zip = new ZipFile(aar)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // Entries whose normalized path leaves the AAR folder, such as "../x", are
                // skipped.
                Path out = dir.resolve(entry.getName()).normalize();
                if (entry.isDirectory() || !out.startsWith(dir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
                if (entry.getName().endsWith(".jar")) {
                    extractJar(out, classes);
                }
            }
        }
        return dir;
    }

    static void extractJar(Path jar, Path classes) throws Exception {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path out = classes.resolve(entry.getName()).normalize();
                // META-INF entries and entries resolving outside the class folder are not copied.
                if (entry.isDirectory() || !out.startsWith(classes) || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // The ZipInputStream yields only the current entry's bytes here.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites, in the unpacked copy, what aapt 10 does not read. */
    static void fixResources(Path res) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // The file list is taken before any change because extractInlineResources adds new XML
            // files under res.
            files = s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        for (Path file : files) {
            String text = Files.readString(file);
            // Turns <id name="x"/> into <item type="id" name="x"/> and "@id/ references into
            // "@+id/ ones.
            String fixed = text.replaceAll("<id name=(\"[^\"]*\")\\s*/>", "<item type=\"id\" name=$1/>")
                    .replace("\"@id/", "\"@+id/");
            // Drops format from attr tags for android: attributes, e.g. <attr
            // name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>;
            // quoteReplacement keeps $ and backslashes in the tag literal.
            fixed = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(fixed)
                    .replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
            // Unchanged files are not rewritten.
            if (!fixed.equals(text)) {
                Files.writeString(file, fixed);
            }
            if (fixed.contains(AAPT_NS)) {
                extractInlineResources(file);
            }
        }
    }

    /** Moves each inline aapt:attr into a file of its own and points the attribute at it. */
    static void extractInlineResources(Path file) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(file.toFile());
        NodeList attrs = doc.getElementsByTagNameNS(AAPT_NS, "attr");
        String base = file.getFileName().toString().replace(".xml", "");
        // Strips the leading type word from the folder name, e.g. "drawable-v21" gives "-v21" and
        // "layout" gives "".
        String qualifiers = file.getParent().getFileName().toString().replaceFirst("^[a-z]+", "");
        // Walking backwards suits the live NodeList, whose indices shift as nodes are removed, and
        // handles nested aapt:attr elements before the ones around them, so an outer extraction
        // already holds the inner reference.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Element attr = (Element) attrs.item(i);
            Element content = null;
            // The last element child becomes the content of the new file.
            for (Node n = attr.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    content = (Element) n;
                }
            }
            String attrName = attr.getAttribute("name");
            // Attribute names ending in "animation" go to animator folders, everything else to
            // drawable folders.
            String type = attrName.endsWith("animation") ? "animator" : "drawable";
            String name = base + "_inline" + i;
            Document part = dbf.newDocumentBuilder().newDocument();
            Element root = (Element) part.importNode(content, true);
            // The new root declares the android namespace itself, as it no longer sits under the
            // original root.
            root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", "http://schemas.android.com/apk/res/android");
            part.appendChild(root);
            Path dir = file.getParent().getParent().resolve(type + qualifiers);
            Files.createDirectories(dir);
            write(part, dir.resolve(name + ".xml"));
            Element parent = (Element) attr.getParentNode();
            parent.removeChild(attr);
            // attrName keeps its prefix, e.g. "android:drawable" becomes "@drawable/icon_inline0"
            // for the first inline resource of icon.xml.
            parent.setAttributeNS("http://schemas.android.com/apk/res/android", attrName, "@" + type + "/" + name);
        }
        // The original file is written back once, after all inline parts are replaced.
        write(doc, file);
    }

    static void write(Document doc, Path file) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream out = Files.newOutputStream(file)) {
            t.transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> merged, Path gen) throws Exception {
        Map<String, StringBuilder> classes = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            // Lines with fewer than four fields or no symbol in the merged table are skipped; "int
            // string app_name 0x7f0b0001" becomes "public static int app_name = <merged value>;".
            String value = p.length == 4 ? merged.get(p[1] + " " + p[2]) : null;
            if (value == null) {
                continue;
            }
            classes.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("    public static ").append(p[0]).append(' ').append(p[2]).append(" = ")
                    .append(value).append(";\n");
        }
        // Inner classes follow HashMap order, one per resource type found.
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> c : classes.entrySet()) {
            src.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
        }
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.append("}\n").toString(), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path dir) throws Exception {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                // Reverse order puts children before their parent, so each folder is empty when
                // its turn to be deleted comes.
                s.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
    }
}
