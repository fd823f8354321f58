package stubs.server

import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import java.io.File

/**
 * Surefire listener: makes the replacement server's certificate before any test runs, so that
 * whichever TLS client a test creates first (the app's websocket, say) already trusts it.
 */
class CertificatesFirst : RunListener() {
    override fun testRunStarted(description: Description?) {
        StubServer.ensureCerts(File(System.getProperty("stubs.certs", "target/stub-certs")))
    }
}
