package digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DigestChallengeTest {
    @Test
    public void rfc2617Section35Example() throws Exception {
        List<String> parts = new ArrayList<>();
        DigestHeaderParser.parse("Basic realm=\"x\", Digest realm=\"testrealm@host.com\", qop=\"auth,auth-int\", "
                + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"", parts);
        assertEquals(2, parts.size());
        DigestChallenge challenge = DigestChallenge.fromParts(parts);
        challenge.username = "Mufasa";
        challenge.setPassword("Circle Of Life");
        assertTrue(challenge.isValid());
        challenge.choose().cnonce = "0a4f113b";
        String header = challenge.authorization("GET", "/dir/index.html");
        assertTrue(header, header.startsWith("Digest username=\"Mufasa\", realm=\"testrealm@host.com\""));
        assertTrue(header, header.contains("response=\"6629fae49393a05397450978507c4ef1\""));
        assertTrue(header, header.contains("qop=auth, nc=00000001, cnonce=\"0a4f113b\""));
        assertTrue(header, header.contains("opaque=\"5ccc069c403ebaf9f0171e9517f40e41\""));
    }

    @Test
    public void rfc2069FormWithoutQop() throws Exception {
        List<String> parts = new ArrayList<>();
        DigestHeaderParser.parse("Digest realm=\"testrealm@host.com\", nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\"", parts);
        DigestChallenge challenge = DigestChallenge.fromParts(parts);
        challenge.username = "Mufasa";
        challenge.setPassword("CircleOfLife");
        String header = challenge.authorization("GET", "/dir/index.html");
        assertTrue(header, header.contains("response=\"1949323746fe6a43ef61f9606e7febea\""));
        assertTrue(header, !header.contains("qop="));
    }
}
