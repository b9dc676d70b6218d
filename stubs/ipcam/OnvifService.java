// Plain stand-in for the ONVIF service of the IP camera stand-in (IpCameraServer): the SOAP 1.2 requests the app posts to
// /onvif/device_service and /onvif/Media (device information, network interfaces, services, media profiles, video
// sources and their configurations), answered from the camera's state behind WS-Security UsernameToken password digests
// (Base64(SHA-1(nonce + created + password))) checked against the camera's admin account; the date and time is open to
// anyone, as the ONVIF core specification has it. A request without a valid token gets a ter:NotAuthorized fault.
package ipcam;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OnvifService {
    private static final Pattern ACTION = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)");

    private final IpCameraServer camera;
    /** the camera's one video source (token, width, height, frame rate) and its media profiles (token, name, width, height) */
    private final String[] source = {"VideoSource_1", "1920", "1080", "25"};
    private final List<String[]> profiles = new ArrayList<>();

    OnvifService(IpCameraServer camera) {
        this.camera = camera;
        profiles.add(new String[] {"Profile_1", "mainStream", "1920", "1080"});
        profiles.add(new String[] {"Profile_2", "subStream", "640", "360"});
    }

    /** The names of the camera's media profiles. */
    public synchronized List<String> profileNames() {
        List<String> names = new ArrayList<>();
        for (String[] profile : profiles) names.add(profile[1]);
        return names;
    }

    /** The token of the camera's video source. */
    public String videoSource() {
        return source[0];
    }

    /** The HTTP reply to one SOAP request. */
    synchronized String answer(String body) {
        Matcher m = ACTION.matcher(body);
        String action = m.find() ? m.group(1) : "";
        if (!action.equals("GetSystemDateAndTime") && !authorized(body)) {
            return reply("400 Bad Request", "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>ter:NotAuthorized"
                    + "</s:Value></s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en\">Sender not authorized</s:Text></s:Reason></s:Fault>");
        }
        String base = "http://" + camera.host() + ":" + camera.port() + "/onvif/";
        switch (action) {
            case "GetSystemDateAndTime": {
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                return ok("<tds:GetSystemDateAndTimeResponse><tds:SystemDateAndTime><tt:DateTimeType>Manual</tt:DateTimeType>"
                        + "<tt:DaylightSavings>false</tt:DaylightSavings><tt:UTCDateTime><tt:Time><tt:Hour>" + now.get(Calendar.HOUR_OF_DAY)
                        + "</tt:Hour><tt:Minute>" + now.get(Calendar.MINUTE) + "</tt:Minute><tt:Second>" + now.get(Calendar.SECOND)
                        + "</tt:Second></tt:Time><tt:Date><tt:Year>" + now.get(Calendar.YEAR) + "</tt:Year><tt:Month>"
                        + (now.get(Calendar.MONTH) + 1) + "</tt:Month><tt:Day>" + now.get(Calendar.DAY_OF_MONTH)
                        + "</tt:Day></tt:Date></tt:UTCDateTime></tds:SystemDateAndTime></tds:GetSystemDateAndTimeResponse>");
            }
            case "GetDeviceInformation":
                return ok("<tds:GetDeviceInformationResponse><tds:Manufacturer>HIKVISION</tds:Manufacturer><tds:Model>" + camera.model
                        + "</tds:Model><tds:FirmwareVersion>" + camera.firmware() + "</tds:FirmwareVersion><tds:SerialNumber>"
                        + camera.serial + "</tds:SerialNumber><tds:HardwareId>88</tds:HardwareId></tds:GetDeviceInformationResponse>");
            case "GetNetworkInterfaces":
                return ok("<tds:GetNetworkInterfacesResponse><tds:NetworkInterfaces token=\"eth0\"><tt:Enabled>true</tt:Enabled><tt:Info>"
                        + "<tt:Name>eth0</tt:Name><tt:HwAddress>" + camera.mac + "</tt:HwAddress><tt:MTU>1500</tt:MTU></tt:Info><tt:IPv4>"
                        + "<tt:Enabled>true</tt:Enabled><tt:Config><tt:FromDHCP><tt:Address>" + camera.host() + "</tt:Address>"
                        + "<tt:PrefixLength>8</tt:PrefixLength></tt:FromDHCP><tt:DHCP>true</tt:DHCP></tt:Config></tt:IPv4>"
                        + "</tds:NetworkInterfaces></tds:GetNetworkInterfacesResponse>");
            case "GetServices":
                return ok("<tds:GetServicesResponse>" + service("http://www.onvif.org/ver10/device/wsdl", base + "device_service")
                        + service("http://www.onvif.org/ver10/media/wsdl", base + "Media") + "</tds:GetServicesResponse>");
            case "GetProfiles": {
                StringBuilder list = new StringBuilder("<trt:GetProfilesResponse>");
                for (String[] p : profiles) {
                    list.append("<trt:Profiles fixed=\"true\" token=\"").append(p[0]).append("\"><tt:Name>").append(p[1])
                            .append("</tt:Name><tt:VideoSourceConfiguration token=\"VideoSourceToken\"><tt:SourceToken>").append(source[0])
                            .append("</tt:SourceToken></tt:VideoSourceConfiguration><tt:VideoEncoderConfiguration token=\"VideoEncoder_")
                            .append(p[0]).append("\"><tt:Name>").append(p[1]).append("</tt:Name><tt:Encoding>H264</tt:Encoding><tt:Resolution><tt:Width>")
                            .append(p[2]).append("</tt:Width><tt:Height>").append(p[3]).append("</tt:Height></tt:Resolution><tt:H264>")
                            .append("<tt:GovLength>50</tt:GovLength><tt:H264Profile>Main</tt:H264Profile></tt:H264></tt:VideoEncoderConfiguration>")
                            .append("</trt:Profiles>");
                }
                return ok(list.append("</trt:GetProfilesResponse>").toString());
            }
            case "GetVideoSources":
                return ok("<trt:GetVideoSourcesResponse><trt:VideoSources token=\"" + source[0] + "\"><tt:Framerate>" + source[3]
                        + "</tt:Framerate><tt:Resolution><tt:Width>" + source[1] + "</tt:Width><tt:Height>" + source[2]
                        + "</tt:Height></tt:Resolution></trt:VideoSources></trt:GetVideoSourcesResponse>");
            case "GetVideoSourceConfigurations":
                return ok("<trt:GetVideoSourceConfigurationsResponse><trt:Configurations token=\"VideoSourceToken\"><tt:Name>VideoSourceConfig"
                        + "</tt:Name><tt:SourceToken>" + source[0] + "</tt:SourceToken></trt:Configurations></trt:GetVideoSourceConfigurationsResponse>");
            default:
                return reply("400 Bad Request", "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>ter:ActionNotSupported"
                        + "</s:Value></s:Subcode></s:Code></s:Fault>");
        }
    }

    /** Whether the request's UsernameToken names the admin account with a digest of its password. */
    private boolean authorized(String body) {
        String user = element(body, "Username");
        String digest = element(body, "Password");
        String nonce = element(body, "Nonce");
        String created = element(body, "Created");
        if (!camera.username.equals(user) || digest == null || nonce == null || created == null) return false;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Base64.getDecoder().decode(nonce));
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(camera.password().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha1.digest()).equals(digest);
        } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String service(String namespace, String address) {
        return "<tds:Service><tds:Namespace>" + namespace + "</tds:Namespace><tds:XAddr>" + address + "</tds:XAddr><tds:Version>"
                + "<tt:Major>2</tt:Major><tt:Minor>60</tt:Minor></tds:Version></tds:Service>";
    }

    private static String ok(String content) {
        return reply("200 OK", content);
    }

    private static String reply(String status, String content) {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" "
                + "xmlns:tt=\"http://www.onvif.org/ver10/schema\" xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" "
                + "xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" xmlns:ter=\"http://www.onvif.org/ver10/error\"><s:Body>"
                + content + "</s:Body></s:Envelope>";
        return "HTTP/1.1 " + status + "\r\nContent-Type: application/soap+xml; charset=utf-8\r\nContent-Length: "
                + body.getBytes(StandardCharsets.UTF_8).length + "\r\nConnection: close\r\n\r\n" + body;
    }
}
