/*
 * Calls the Retrofit service from ServiceGenerator against the test server: a wrong password gets
 * 401, the right one reaches driver/getchat under the server's base URL, and a date string in a
 * detail reply arrives parsed as a Date.
 */
package app.riz.anterin.d.utils.api;

import org.junit.Test;

import java.text.SimpleDateFormat;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.json.ChatRequestJson;
import app.riz.anterin.d.json.ChatResponseJson;
import app.riz.anterin.d.json.DetailRequestJson;
import app.riz.anterin.d.utils.api.service.DriverService;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

public class ServiceGeneratorTest extends AppTestBase {

    @Test
    public void callsCarryBasicAuthToTheBaseUrlAndReadServerDates() throws Exception {
        ChatRequestJson param = new ChatRequestJson();
        param.setIdtrans("103");
        // Basic credentials are checked on every call, so a wrong password fails before the
        // endpoint runs.
        Response<ChatResponseJson> refused = ServiceGenerator.createService(DriverService.class, PHONE, "salah")
                .GetChat(param).execute();
        assertEquals(401, refused.code());

        DriverService service = ServiceGenerator.createService(DriverService.class, PHONE, PASSWORD);
        Response<ChatResponseJson> answered = service.GetChat(param).execute();
        assertEquals(200, answered.code());
        assertEquals(server.baseUrl() + "driver/getchat", answered.raw().request().url().toString());
        assertEquals(2, answered.body().getData().size());

        DetailRequestJson detail = new DetailRequestJson();
        detail.setId("103");
        // The expected value is parsed in the JVM's default time zone, so the client's parse must
        // use that zone too for the two to match.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-06-01 08:45:00"),
                service.detailtrans(detail).execute().body().getData().get(0).getWaktuOrder());
    }
}
