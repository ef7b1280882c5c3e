// Stand-in for the loader's discovery: reads the mod's neoforge.mods.toml, applies its mixin configs
// and finds its annotated classes, before any class the mixins target is loaded.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Launch {
    static String modId;
    /** The folder the mod's classes and resources were loaded from. */
    static Path root;

    private Launch() {
    }

    /** Starts the client, then runs the main method of the class named first, with the other arguments. */
    public static void main(String[] args) throws Throwable {
        client();
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }

    /** Once per run: applies the mixins the mods.toml names, then starts the integrated client. */
    public static synchronized void client() throws Exception {
        if (modId == null) {
            mixins();
            Client.start();
        }
    }

    static void mixins() throws Exception {
        var url = Launch.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        root = Path.of(url.toURI()).getParent().getParent();
        Config toml;
        try (var reader = new InputStreamReader(url.openStream())) {
            toml = new TomlParser().parse(reader);
        }
        modId = toml.<List<Config>>get("mods").getFirst().get("modId");
        List<String> configs = new ArrayList<>();
        for (Config mixin : toml.<List<Config>>getOrElse("mixins", List.of())) configs.add(mixin.get("config"));
        MixinHost.install(configs);
    }

    /** Names of the classes under the mod's root carrying the annotation, read without loading them. */
    static List<String> annotated(Class<?> annotation, String attribute, Object expected) throws IOException {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(file -> file.toString().endsWith(".class")).map(file -> {
                try {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                    for (AnnotationNode found : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations)
                        if (found.desc.equals(descriptor) && matches(found, attribute, expected)) return node.name.replace('/', '.');
                    return null;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).filter(name -> name != null).sorted().toList();
        }
    }

    // An attribute left out matches; a list (e.g. the subscriber's sides) matches when it holds the value.
    private static boolean matches(AnnotationNode node, String attribute, Object expected) {
        for (int i = 0; node.values != null && i < node.values.size(); i += 2) {
            if (!node.values.get(i).equals(attribute)) continue;
            Object value = node.values.get(i + 1);
            return value instanceof List<?> list
                    ? list.stream().anyMatch(entry -> entry instanceof String[] e ? e[1].equals(expected) : entry.equals(expected))
                    : value.equals(expected);
        }
        return true;
    }
}
