package knife.asm

import java.io.Serializable

/** One change to the calls made inside targetMethod. */
data class ModifyConfig(val targetMethod: TargetMethod, val methodAction: MethodAction) : Serializable

/** fullClass is dotted: com.example.Main. */
data class TargetMethod(val fullClass: String, val methodName: String) : Serializable

/** The call to match (owner as com/example/Log); sent to toNewClass, or removed without it. */
data class MethodAction(val owner: String, val name: String, val descriptor: String, val toNewClass: String? = null) : Serializable

/** The action that matches the call, or null. */
fun List<MethodAction>.find(owner: String, name: String?, descriptor: String?) =
    firstOrNull { it.owner == owner && it.name == name && it.descriptor == descriptor }

/** Prints msg indented by level. */
fun asmLog(level: Int, msg: String) = println("    ".repeat(level) + msg)
