/*
 * Checks the Java peer classes against the recording runtime in mono.android. Constructing a peer
 * must add one TypeManager activation, and registration must put its class in Runtime.TYPES.
 * Counts are taken relative to the size of ACTIVATIONS beforehand, because the list is static and
 * grows across tests. assertMethodTableMatches reads each peer's __md_methods string and checks
 * every entry against the class's declared native methods, using signature and descriptor to build
 * JNI signatures by reflection.
 */
package mono.com.welrotec.ekyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welrotec.ekyc.EKycLicenseManager_EKycLicenseConfiguration;

import dais.mqes.app.droid.services.hms.pushmessagingservice;
import galdabex.HmsLazyInputStream;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.com.welrotec.ekyc.face_capture.FaceCaptureListenerImplementor;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeersTest {

    @Test
    public void xamarinPeersRegisterAndActivateOnlyTheirExactClass() throws Exception {
        int before = TypeManager.ACTIVATIONS.size();
        EKycLicenseConfigurationListenerImplementor listener = new EKycLicenseConfigurationListenerImplementor();
        // Three peers are constructed but only two activations are expected, so this anonymous
        // subclass must not activate; only a peer of the exact class does.
        new EKycLicenseConfigurationListenerImplementor() { };
        FaceCaptureListenerImplementor captureListener = new FaceCaptureListenerImplementor();
        assertEquals(before + 2, TypeManager.ACTIVATIONS.size());
        // Activations are stored in construction order, so index before holds listener and before
        // + 1 holds captureListener, with nothing from the subclass between them.
        assertSame(listener, TypeManager.ACTIVATIONS.get(before).instance);
        assertSame(captureListener, TypeManager.ACTIVATIONS.get(before + 1).instance);
        assertTrue(Runtime.TYPES.containsValue(EKycLicenseConfigurationListenerImplementor.class));
        assertTrue(Runtime.TYPES.containsValue(FaceCaptureListenerImplementor.class));

        // Adding and clearing a managed reference must complete without throwing; nothing is
        // asserted about the stored references.
        listener.monodroidAddReference("managed");
        listener.monodroidClearReferences();

        // The license configuration class is checked only for its method table, not for
        // activation.
        for (Class<?> peer : new Class<?>[]{EKycLicenseConfigurationListenerImplementor.class,
                FaceCaptureListenerImplementor.class, EKycLicenseManager_EKycLicenseConfiguration.class}) {
            assertMethodTableMatches(peer);
        }
    }

    @Test
    public void pushPeersRunAsTheirHostStartsThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int before = TypeManager.ACTIVATIONS.size();
        // create() runs the service's onCreate, and the service's construction is the first new
        // activation. The stream's is the second, with the activity as its first recorded
        // argument.
        pushmessagingservice service = Robolectric.buildService(pushmessagingservice.class).create().get();
        HmsLazyInputStream stream = new HmsLazyInputStream(activity);
        assertEquals(before + 2, TypeManager.ACTIVATIONS.size());
        assertSame(service, TypeManager.ACTIVATIONS.get(before).instance);
        assertSame(activity, TypeManager.ACTIVATIONS.get(before + 1).arguments[0]);
        // If the managed side is not linked, onNewToken fails with UnsatisfiedLinkError, and the
        // message must name n_onNewToken. A normal return also passes.
        try {
            service.onNewToken("token");
        } catch (UnsatisfiedLinkError managedSide) {
            assertTrue(managedSide.getMessage().contains("n_onNewToken"));
        }
        assertNotNull(stream);
        assertMethodTableMatches(pushmessagingservice.class);
        assertMethodTableMatches(HmsLazyInputStream.class);
    }

    /** Every __md_methods entry names a native method the class declares with that JNI signature. */
    private static void assertMethodTableMatches(Class<?> peer) throws Exception {
        // Each non-empty line of the static table is split on ':', and only its first two parts,
        // the name and the JNI signature, are compared.
        String table = (String) peer.getField("__md_methods").get(null);
        List<String> declared = new ArrayList<String>();
        for (Method method : peer.getDeclaredMethods()) {
            // Only native methods are collected, so each table entry must name a native
            // declaration, not a Java method of the same name.
            if (Modifier.isNative(method.getModifiers())) {
                declared.add(method.getName() + ":" + signature(method));
            }
        }
        for (String entry : table.split("\n")) {
            // Blank lines, such as the one after a trailing newline, are skipped.
            if (entry.isEmpty()) continue;
            String[] parts = entry.split(":");
            assertTrue(peer.getName() + " lacks " + entry, declared.contains(parts[0] + ":" + parts[1]));
        }
    }

    /**
     * Builds a JNI method descriptor; for example, native void n_onNewToken(String) gives
     * (Ljava/lang/String;)V.
     */
    private static String signature(Method method) {
        StringBuilder out = new StringBuilder("(");
        for (Class<?> type : method.getParameterTypes()) out.append(descriptor(type));
        return out.append(')').append(descriptor(method.getReturnType())).toString();
    }

    private static String descriptor(Class<?> type) {
        // Array class names are already in descriptor form, such as [B or [Ljava.lang.String;, so
        // only the dots become slashes.
        if (type.isArray()) return type.getName().replace('.', '/');
        if (type == void.class) return "V";
        if (type == int.class) return "I";
        if (type == boolean.class) return "Z";
        if (type == float.class) return "F";
        if (type == byte.class) return "B";
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
