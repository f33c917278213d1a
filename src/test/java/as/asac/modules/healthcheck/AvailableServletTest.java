/*
 * Checks the healthcheck servlet: available answers 200 with an HTML body of OK, and another path
 * under it answers 404.
 */
package as.asac.modules.healthcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

public class AvailableServletTest {

	@Test
	public void testAvailableAnswersOKAndOtherPathsAreNotFound() throws Exception {
		HttpResponse<String> response = Portal.get("/o/healthcheck/available");

		assertEquals(200, response.statusCode());
		// orElse("") makes a missing header fail the assertion instead of throwing.
		assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
		assertEquals("OK", response.body());
		assertEquals(404, Portal.get("/o/healthcheck/nothing").statusCode());
	}

}
