/*
 * Tests MessengerClient against an echo service bound through Robolectric's shadow application.
 * Before each test, the client singleton is cleared by reflection and bindService for the IPC
 * action in the app's package is wired to a Messenger whose main-looper handler echoes the
 * request's data. Tests get the client's Task for a request and idle the main looper until it
 * completes. A flag can stop the service from answering, so a request stays pending; the tests
 * then run its TimeoutTask or a disconnect by hand to reach the failure paths.
 */
package ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests through MessengerClient to a Messenger service bound in the app's own package. */
@RunWith(RobolectricTestRunner.class)
public class MessengerClientTest {
    private static final ComponentName SERVICE = new ComponentName("com.dravaria.sepiav3", "ipc.EchoService");
    private boolean answering = true;

    @Before
    public void bindAnEchoService() throws Exception {
        // Clearing the static singleton gives each test a new client with a fresh connection
        // instead of one left over from an earlier test.
        Field instance = MessengerClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The handler copies the request's arg1 onto the reply and returns the request's data
        // bundle with the caller's pkg string added, so a test can see both what it sent and the
        // package the client reported.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), request -> {
            if (answering) {
                Message reply = Message.obtain();
                reply.arg1 = request.arg1;
                Bundle data = new Bundle();
                Bundle echo = new Bundle(request.getData().getBundle("data"));
                echo.putString("pkg", request.getData().getString("pkg"));
                data.putBundle("data", echo);
                reply.setData(data);
                try {
                    request.replyTo.send(reply);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The message counts as handled even when no reply is sent, so the request stays
            // pending in the client.
            return true;
        }));
        // Any bindService for the IPC action restricted to the app's package is connected to this
        // service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IpcConnection.ACTION).setPackage("com.dravaria.sepiav3"), SERVICE, service.getBinder());
    }

    private static Task<Bundle> send(String text) {
        Bundle request = new Bundle();
        request.putString("text", text);
        return MessengerClient.getInstance(RuntimeEnvironment.getApplication()).sendMessage(1, request);
    }

    /**
     * Binding, the service handler and the task's completion all run on the main looper, so it is
     * idled until the task completes or 10 seconds pass.
     */
    private static void waitFor(Task<?> task) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!task.isComplete() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("the task completes", task.isComplete());
    }

    private static IpcConnection connection() throws Exception {
        Field field = MessengerClient.class.getDeclaredField("connection");
        field.setAccessible(true);
        return (IpcConnection) field.get(MessengerClient.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Runs the main looper until the request is sent and waits for its reply. */
    private static void waitForPending(IpcConnection connection) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (connection) {
                // pendingRequests is read under the connection's lock, and the wait ends as soon
                // as one request is recorded there.
                if (connection.pendingRequests.size() > 0) {
                    return;
                }
            }
            Thread.yield();
        }
        throw new AssertionError("the request was not sent");
    }

    @Test
    public void aReplyCompletesTheTask() {
        Task<Bundle> task = send("hello");
        waitFor(task);
        assertTrue(task.isSuccessful());
        assertEquals("hello", task.getResult().getString("text"));
        assertEquals("com.dravaria.sepiav3", task.getResult().getString("pkg"));
    }

    @Test
    public void aServiceThatDoesNotAnswerTimesOut() throws Exception {
        answering = false;
        Task<Bundle> task = send("hello");
        IpcConnection connection = connection();
        waitForPending(connection);
        // The timeout for the first pending request is run directly instead of waiting for its
        // delay, and the task then fails with code 3.
        new TimeoutTask(connection, connection.pendingRequests.valueAt(0)).run();
        waitFor(task);
        assertEquals(3, ((IpcException) task.getException()).getCode());
    }

    @Test
    public void aLostConnectionFailsThePendingRequests() throws Exception {
        answering = false;
        Task<Bundle> first = send("one");
        Task<Bundle> second = send("two");
        IpcConnection connection = connection();
        waitForPending(connection);
        // A disconnect fails every pending request, here both with code 2.
        connection.onServiceDisconnected(SERVICE);
        waitFor(first);
        waitFor(second);
        assertEquals(2, ((IpcException) first.getException()).getCode());
        assertEquals(2, ((IpcException) second.getException()).getCode());
        // the next request gets a new connection
        answering = true;
        Task<Bundle> third = send("three");
        waitFor(third);
        assertTrue(third.isSuccessful());
    }
}
