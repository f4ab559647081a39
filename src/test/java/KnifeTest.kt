/*
 * Tests copy the compiled Sample class into a temporary directory, write a build.gradle from the
 * given configs and run runKnife. They then load the rewritten bytes in a fresh class loader and
 * compare its toString. That method calls a(), which records "a", and reads a CharSequence's
 * length, the one call the actions match.
 */
import knife.asm.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

val calls = mutableListOf<String>()
fun a() { calls += "a" }
/**
 * Returns the negated length, so a redirected call yields -5 for "knife", unlike the real 5 or the
 * 0 expected after removal.
 */
fun length(s: CharSequence) = -s.length

/** The class that the tests rewrite. */
class Sample {
    private val word: CharSequence = "knife"
    override fun toString(): String { a(); return "$calls ${word.length}" }
}

class KnifeTest {
    @TempDir lateinit var dir: File
    lateinit var params: SurgeryInstrumentationParameters

    /** The toString of Sample as rewritten by the plugin with these configs. */
    private fun knife(vararg configs: ModifyConfig): String {
        val file = dir.resolve("Sample.class")
        file.writeBytes(Sample::class.java.getResource(file.name)!!.readBytes())
        // A null toNewClass prints as the literal null, which Groovy also reads as null.
        dir.resolve("build.gradle").writeText("import knife.asm.*\napply plugin: 'knife'\nknife {\n" + configs.joinToString("") { (t, m) ->
            "modifyConfigs.add(new ModifyConfig(new TargetMethod('${t.fullClass}', '${t.methodName}'), " +
                "new MethodAction('${m.owner}', '${m.name}', '${m.descriptor}', ${m.toNewClass?.let { "'$it'" }})))\n"
        } + "}")
        params = runKnife(dir)
        val bytes = file.readBytes()
        calls.clear()
        // Sample is already loaded by the test's loader, so the rewritten bytes are defined anew
        // in a child loader.
        return object : ClassLoader(javaClass.classLoader) { fun define() = defineClass("Sample", bytes, 0, bytes.size) }
            .define().getConstructor().newInstance().toString()
    }

    private val toString = TargetMethod("Sample", "toString")
    private val remove = ModifyConfig(toString, MethodAction("java/lang/CharSequence", "length", "()I"))
    private val redirect = ModifyConfig(toString, MethodAction("java/lang/CharSequence", "length", "()I", "KnifeTestKt"))

    @Test
    fun variantParameters() {
        val other = ModifyConfig(TargetMethod("a.Other", "run"), remove.methodAction)
        knife(remove, other, redirect)
        assertEquals(listOf("debug", "debug"), listOf(params.variantName.get(), params.buildType.get()))
        // Configs are grouped by dotted class, then by method, keeping their order; a.Other is
        // listed even though no such class file exists.
        assertEquals(mapOf("Sample" to mapOf("toString" to listOf(remove, redirect)), "a.Other" to mapOf("run" to listOf(other))), params.methodConfigs.get())
        assertEquals(setOf("Sample", "a.Other"), params.targetClasses.get())
    }

    @Test
    fun removesMatchingCallOnly() = assertEquals("[a] 0", knife(remove))

    @Test
    fun redirectsInstanceCallWithReceiver() = assertEquals("[a] -5", knife(redirect))
}
