// Stand-in for the host: a plain dedicated server that loads the mod as Forge 47 does; not the real Minecraft server.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies a mixin config's {@code @Inject(at = @At("HEAD"))} handlers: each runs at the head of its
 * target method (named through the refmap), and a cancelled CallbackInfo ends that call.
 */
public final class Mixins {
    private record Handler(Object mixin, Method method, boolean cancellable) {}

    private static final Map<String, List<Handler>> HEAD = new ConcurrentHashMap<>();

    private Mixins() {}

    /** Runs the HEAD handlers of {@code owner.method}; true when one cancelled the call. */
    public static boolean head(Class<?> owner, String method, Object... args) {
        for (Handler h : HEAD.getOrDefault(owner.getName() + "." + method, List.of())) {
            CallbackInfo ci = new CallbackInfo(method, h.cancellable);
            Object[] withCi = java.util.Arrays.copyOf(args, args.length + 1);
            withCi[args.length] = ci;
            try {
                h.method.invoke(h.mixin, withCi);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("mixin handler " + h.method + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) return true;
        }
        return false;
    }

    static void clear() {
        HEAD.clear();
    }

    /** Reads a mixin config from the class path and registers its mixins' HEAD handlers. */
    static void apply(String configName, ClassLoader loader) throws IOException, ReflectiveOperationException {
        JsonObject config = json(loader, configName);
        String pkg = config.get("package").getAsString();
        JsonObject refmap = config.has("refmap") && loader.getResource(config.get("refmap").getAsString()) != null
                ? json(loader, config.get("refmap").getAsString()).getAsJsonObject("mappings") : new JsonObject();
        for (var name : config.getAsJsonArray("mixins")) {
            String mixinName = pkg + "." + name.getAsString();
            String internal = mixinName.replace('.', '/');
            Class<?> mixinClass = Class.forName(mixinName, true, loader);
            // Mixin classes are instantiated here and handlers run on that instance, whereas Mixin
            // merges them into the target class, so that this inside a handler is the target
            // object.
            Constructor<?> ctor = mixinClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object mixin = ctor.newInstance();
            JsonObject names = refmap.has(internal) ? refmap.getAsJsonObject(internal) : new JsonObject();
            for (Method m : mixinClass.getDeclaredMethods()) {
                Inject inject = m.getAnnotation(Inject.class);
                // Only HEAD injections take effect, and only where the host code calls head; other
                // injection points and other mixin members are ignored, while Mixin rewrites the
                // target's bytecode for all of them.
                if (inject == null || inject.at().length == 0 || !inject.at()[0].value().equals("HEAD")) continue;
                m.setAccessible(true);
                for (String target : targets(loader, internal)) {
                    for (String method : inject.method()) {
                        String resolved = names.has(method) ? names.get(method).getAsString() : method;
                        HEAD.computeIfAbsent(target + "." + resolved, k -> new CopyOnWriteArrayList<>())
                                .add(new Handler(mixin, m, inject.cancellable()));
                    }
                }
            }
        }
    }

    /** The classes named by {@code @Mixin}, which is kept in the class file only, so it is read with ASM. */
    private static List<String> targets(ClassLoader loader, String internal) throws IOException {
        List<String> targets = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(internal + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return this;
                        }

                        @Override
                        public void visit(String name, Object value) {
                            targets.add(value instanceof Type t ? t.getClassName() : value.toString().replace('/', '.'));
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return targets;
    }

    private static JsonObject json(ClassLoader loader, String resource) throws IOException {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) throw new IOException("missing " + resource);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
