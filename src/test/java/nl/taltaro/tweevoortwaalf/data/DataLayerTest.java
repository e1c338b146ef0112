package nl.taltaro.tweevoortwaalf.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import nl.obrorex.poetry.core.concurrent.Callback;
import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.data.configuration.LocalConfigurationProvider;
import nl.taltaro.tweevoortwaalf.data.rest.RequestException;
import nl.taltaro.tweevoortwaalf.data.rest.RequestHandler;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataLayerTest extends AppTestCase {
    private final MockWebServer mMockServer = new MockWebServer();

    @After
    public void stopMockServer() throws Exception {
        mMockServer.shutdown();
    }

    @Test
    public void databaseHelperCreatesSchema() {
        DatabaseHelper helper = DatabaseHelper.getHelper(mContext);
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        List<String> tables = new ArrayList<>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        DatabaseHelper.releaseHelper();
        for (String table : new String[]{"user", "session", "game", "gamequestion", "question", "remoteconfiguration", "ranking", "tvquestion"}) {
            assertTrue(table, tables.contains(table));
        }
    }

    @Test
    public void configurationFallsBackToProduction() {
        assertEquals("Production", LocalConfigurationProvider.getConfigurationName(mContext));
        mContext.getSharedPreferences("configuration", Context.MODE_PRIVATE).edit().putString("configuration", "Staging").commit();
        assertEquals("Production", LocalConfigurationProvider.getConfigurationName(mContext));
        assertTrue(LocalConfigurationProvider.setConfigurationName(mContext, "Development"));
        assertEquals("Development", LocalConfigurationProvider.getConfigurationName(mContext));
    }

    @Test
    public void requestHandlerHandsSuccessToCallback() throws Exception {
        mMockServer.enqueue(new MockResponse().setResponseCode(201).setBody("{}"));
        final Object[] outcome = execute();
        assertEquals(201, ((Response) outcome[0]).code());
    }

    @Test
    public void requestHandlerTurnsErrorBodyIntoRequestException() throws Exception {
        final List<Intent> failures = new ArrayList<>();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failures.add(intent);
            }
        }, new IntentFilter(RequestHandler.BROADCAST_ACTION_FAILURE));
        mMockServer.enqueue(new MockResponse().setResponseCode(400)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody("{\"error\": {\"error_code\": 2002, \"error_message\": \"Sessie ongeldig\"}}"));

        final RequestException caught = (RequestException) execute()[1];
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sessie ongeldig", caught.getMessage());
        assertEquals(2002, caught.getCode());
        assertEquals(1, failures.size());
        assertEquals(2002, failures.get(0).getIntExtra("error_code", -1));
        assertEquals("Sessie ongeldig", failures.get(0).getStringExtra("error_message"));
    }

    /**
     * Runs one request against the mock server; returns {response, failure}.
     */
    private Object[] execute() throws Exception {
        mMockServer.start();
        return call((Callback<Response> cb) -> new RequestHandler(new Request.Builder().url(mMockServer.url("/api/test")).build()).execute(mContext, cb));
    }
}
