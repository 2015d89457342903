package kotlin.jvm.internal

// The run count of a PollingRunnable.
class F_2 {
    var runs = 0
}
