package com.example.jellyclient2025

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.StubServer
import unnamed.SettingsRepository
import java.nio.file.Paths
import java.time.Duration

/** Runs MainActivity against the server replacement, started on a free port for each test. */
abstract class AppTest {
    protected lateinit var stub: StubServer
    protected val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences(SettingsRepository.PREFS_NAME, 0)

    @Before
    fun startStub() {
        stub = StubServer(Paths.get("stubs/data.txt"))
        val url = "http://localhost:${stub.start(0)}/"
        prefs.edit().putString(SettingsRepository.KEY_SERVER_URL, url).putString(SettingsRepository.KEY_BACKEND_URL, url).commit()
        // A new run of the app.
        MainActivity.loginChecked = false
        MainActivity.sessionActive = false
    }

    @After
    fun stopStub() = stub.stop()

    /** Runs the main looper, advancing its clock, until the condition holds. */
    protected fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    protected fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { activity -> waitFor { !activity.texts().contains("Anmeldung wird geprüft …") } }

    /** Clicks a view whose action shows its result when done, and waits for that. */
    protected fun Activity.clickAndWait(view: View) {
        view.performClick()
        val shown = content()
        waitFor { content() !== shown }
    }

    protected fun Activity.logIn(username: String, password: String) {
        views().filterIsInstance<EditText>().first { it.hint == "Benutzername" }.setText(username)
        views().filterIsInstance<EditText>().first { it.hint == "Passwort" }.setText(password)
        clickAndWait(view("Anmelden"))
    }

    protected fun Activity.content(): View = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
    protected fun Activity.views() = window.decorView.all()
    protected fun Activity.texts() = views().texts()
    protected fun Activity.view(text: String) = views().view(text)

    protected fun View.all(): List<View> =
        if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    protected fun List<View>.texts() = filter { it is TextView && it !is EditText }.map { (it as TextView).text.toString() }
    protected fun List<View>.view(text: String) = first { it is TextView && it.text.toString() == text }

    /** The row, one level up from the text, that a row's text stands in. */
    protected fun List<View>.rowOf(text: String) = view(text).parent as ViewGroup
}
