// Stand-in for androidx.work's request types (Maven Central does not serve androidx.work): the
// builders this app calls, holding what WorkManager in this folder needs to run the work.
package androidx.work

import java.time.Duration

enum class ExistingPeriodicWorkPolicy { KEEP }

class Configuration private constructor(val minimumLoggingLevel: Int) {
    class Builder {
        private var minimumLoggingLevel = android.util.Log.INFO

        fun setMinimumLoggingLevel(loggingLevel: Int) =
            apply { minimumLoggingLevel = loggingLevel }

        fun build() = Configuration(minimumLoggingLevel)
    }
}

class Constraints private constructor(val requiresDeviceIdle: Boolean) {
    class Builder {
        private var requiresDeviceIdle = false

        fun setRequiresDeviceIdle(requiresDeviceIdle: Boolean) =
            apply { this.requiresDeviceIdle = requiresDeviceIdle }

        fun build() = Constraints(requiresDeviceIdle)
    }
}

class Data private constructor(private val values: Map<String, String?>) {
    fun getString(key: String): String? = values[key]

    class Builder {
        private val values = HashMap<String, String?>()

        fun putString(key: String, value: String?) = apply { values[key] = value }

        fun build() = Data(HashMap(values))
    }
}

class PeriodicWorkRequest private constructor(
    val workerClass: Class<out ListenableWorker>,
    val repeatInterval: Duration,
    val inputData: Data,
    val constraints: Constraints,
) {
    class Builder(
        private val workerClass: Class<out ListenableWorker>,
        private val repeatInterval: Duration,
    ) {
        private var inputData = Data.Builder().build()
        private var constraints = Constraints.Builder().build()

        fun setInputData(inputData: Data) = apply { this.inputData = inputData }

        fun setConstraints(constraints: Constraints) = apply { this.constraints = constraints }

        /**
         * This stub keeps the repeat interval as given, while the real PeriodicWorkRequest.Builder
         * raises any interval under 15 minutes to 15 minutes.
         */
        fun build() = PeriodicWorkRequest(workerClass, repeatInterval, inputData, constraints)
    }
}
