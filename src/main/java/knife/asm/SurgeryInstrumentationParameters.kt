package knife.asm

import com.android.build.api.instrumentation.InstrumentationParameters
import org.gradle.api.provider.*
import org.gradle.api.tasks.*

/** A variant's names, configs by class, then method, and the classes to instrument. */
interface SurgeryInstrumentationParameters : InstrumentationParameters {
    @get:Input @get:Optional val buildType: Property<String>
    @get:Input @get:Optional val flavorName: Property<String>
    @get:Input val variantName: Property<String>
    // Keyed by dotted class name, then by method name; each list keeps the order the configs were
    // added.
    @get:Input val methodConfigs: MapProperty<String, Map<String, List<ModifyConfig>>>
    @get:Input val targetClasses: SetProperty<String>
}
