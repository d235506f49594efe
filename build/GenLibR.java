/*
 * Generates one R.java per library package. It first maps each "type name" key in the app's R.txt
 * to that whole line. It then collects, for each package read from an AAR's x/package.txt, the
 * keys that AAR's x/R.txt lists. Each package's R class takes its field types and values from the
 * app's lines, with one nested class per resource type.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/**
 * Writes one R class per AAR that has resources, holding only that library's fields, with the
 * values aapt gave them in the app's R.txt (as the Android Gradle plugin does).
 * Arguments: the AAR directory, the app's R.txt, the R source directory, the app's source directory
 * (a library R class that the app's sources hold already is not written again).
 */
public class GenLibR {
    public static void main(String[] args) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            String[] p = line.split(" ", 4);
            // A key that appears twice in the app's R.txt keeps its last line.
            values.put(p[1] + " " + p[2], line);
        }
        Map<String, Set<String>> byPackage = new TreeMap<>();
        try (Stream<Path> dirs = Files.list(Paths.get(args[0]))) {
            for (Path dir : dirs.collect(Collectors.toList())) {
                Path pkg = dir.resolve("x/package.txt");
                if (!Files.exists(pkg)) continue;
                // AARs that name the same package share one set, so their keys merge once each, in
                // first-seen order; trim drops the file's trailing newline.
                Set<String> keys = byPackage.computeIfAbsent(Files.readString(pkg).trim(), k -> new LinkedHashSet<>());
                for (String line : Files.readAllLines(dir.resolve("x/R.txt"))) {
                    String[] p = line.split(" ", 4);
                    if (p.length == 4) keys.add(p[1] + " " + p[2]);
                }
            }
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            if (e.getKey().equals("com.ixroro")) continue;
            if (Files.exists(Paths.get(args[3], e.getKey().replace('.', '/'), "R.java"))) continue;
            Map<String, StringBuilder> classes = new TreeMap<>();
            for (String key : e.getValue()) {
                String line = values.get(key);
                // Keys missing from the app's R.txt get no field.
                if (line == null) continue;
                String[] p = line.split(" ", 4);
                String type = p[0].equals("int[]") ? "int[]" : "int";
                // For example, "int[] styleable Foo { 0x1, 0x2 }" gives "new int[]{ 0x1, 0x2 }",
                // while "int string app_name 0x7f120001" keeps 0x7f120001 as written.
                String value = p[0].equals("int[]") ? "new int[]" + p[3] : p[3];
                classes.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("    public static ").append(type).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            classes.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
            src.append("}\n");
            Path out = Paths.get(args[2], e.getKey().replace('.', '/'), "R.java");
            Files.createDirectories(out.getParent());
            // A package with no matched keys still gets an R class with no nested classes, and an
            // existing file is overwritten.
            Files.writeString(out, src);
        }
    }
}
