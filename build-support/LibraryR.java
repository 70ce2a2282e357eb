import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes each library's R class (what the Android Gradle plugin does): for every "package=R.txt" argument,
 * the fields that the library's R.txt names, with the values of the app's R, so that library code compiled
 * against its own R reads the merged ids. Names that the app's R no longer holds are left out.
 * Usage: java LibraryR.java APP_R_JAVA OUT_DIR package=R.txt ...
 */
public class LibraryR {
    public static void main(String[] args) throws IOException {
        String app = Files.readString(Path.of(args[0]));
        String appPackage = match(Pattern.compile("package ([\\w.]+);"), app);
        Map<String, Set<String>> appFields = new HashMap<>();
        String type = null;
        Matcher m = Pattern.compile("class (\\w+) \\{|static final int(?:\\[\\])? (\\w+)").matcher(app);
        while (m.find()) {
            if (m.group(1) != null) type = m.group(1);
            else appFields.computeIfAbsent(type, k -> new HashSet<>()).add(m.group(2));
        }
        Path out = Path.of(args[1]);
        Map<String, Map<String, Set<String>>> byPackage = new TreeMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] arg = args[i].split("=", 2);
            Map<String, Set<String>> types = byPackage.computeIfAbsent(arg[0], k -> new TreeMap<>());
            for (String line : Files.readAllLines(Path.of(arg[1]))) {
                String[] parts = line.trim().split(" ");
                if (parts.length < 3 || !appFields.getOrDefault(parts[1], Set.of()).contains(parts[2])) continue;
                types.computeIfAbsent(parts[1], k -> new TreeSet<>()).add((parts[0].equals("int[]") ? "[]" : "") + parts[2]);
            }
        }
        for (Map.Entry<String, Map<String, Set<String>>> lib : byPackage.entrySet()) {
            StringBuilder r = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> t : lib.getValue().entrySet()) {
                r.append("    public static final class ").append(t.getKey()).append(" {\n");
                for (String field : t.getValue()) {
                    boolean array = field.startsWith("[]");
                    String name = array ? field.substring(2) : field;
                    r.append("        public static final int").append(array ? "[] " : " ").append(name).append(" = ")
                            .append(appPackage).append(".R.").append(t.getKey()).append('.').append(name).append(";\n");
                }
                r.append("    }\n");
            }
            Path file = out.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, r.append("}\n").toString());
        }
    }

    static String match(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1) : "";
    }
}
