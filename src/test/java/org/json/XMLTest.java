package org.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLTest {
    @Test
    public void isapiListAndSoapSnippet() throws Exception {
        JSONObject list = XML.toJSONObject("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
                + "<AdminAccessProtocolList version=\"2.0\" xmlns=\"http://www.hikvision.com/ver20/XMLSchema\">\n"
                + "<AdminAccessProtocol><id>1</id><enabled>true</enabled><protocol>HTTP</protocol><portNo>80</portNo></AdminAccessProtocol>\n"
                + "<AdminAccessProtocol><id>2</id><protocol>HTTPS</protocol><portNo>443</portNo></AdminAccessProtocol>\n"
                + "</AdminAccessProtocolList>").getJSONObject("AdminAccessProtocolList");
        assertEquals("http://www.hikvision.com/ver20/XMLSchema", list.getString("xmlns"));
        JSONArray protocols = list.getJSONArray("AdminAccessProtocol");
        assertEquals(2, protocols.length());
        assertEquals(80, protocols.getJSONObject(0).get("portNo"));
        assertEquals(Boolean.TRUE, protocols.getJSONObject(0).get("enabled"));
        assertEquals("HTTPS", protocols.getJSONObject(1).getString("protocol"));

        JSONObject envelope = XML.toJSONObject("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>"
                + "<tds:GetDeviceInformationResponse><tds:Model>DS-2CD2143G0-I</tds:Model>"
                + "<tds:FirmwareVersion>V5.5.0 build 170725</tds:FirmwareVersion>"
                + "<tds:SerialNumber>0123456</tds:SerialNumber><tt:Name lang=\"en\">Front &amp; Back</tt:Name><tds:Empty/>"
                + "</tds:GetDeviceInformationResponse></s:Body></s:Envelope>").getJSONObject("s:Envelope");
        JSONObject info = envelope.getJSONObject("s:Body").getJSONObject("tds:GetDeviceInformationResponse");
        assertEquals("DS-2CD2143G0-I", info.get("tds:Model"));
        assertEquals("V5.5.0 build 170725", info.get("tds:FirmwareVersion"));
        assertEquals("0123456", info.get("tds:SerialNumber"));
        assertEquals("Front & Back", info.getJSONObject("tt:Name").get("content"));
        assertEquals("en", info.getJSONObject("tt:Name").get("lang"));
        assertEquals("", info.get("tds:Empty"));
        assertTrue(XML.toJSONObject("<ResponseStatus><subStatusCode>ok</subStatusCode></ResponseStatus>")
                .getJSONObject("ResponseStatus").getString("subStatusCode").equals("ok"));
    }
}
