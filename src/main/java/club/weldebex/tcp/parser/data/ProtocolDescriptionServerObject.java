/*
 * Parses the server's protocol greeting into a server name, a four-part version and parameters
 * such as the charset. create takes the text before the first semicolon as the name and the
 * whitespace-free text between it and "http:" as the version. The rest is read as
 * semicolon-separated key:value pairs. Any exception in these steps discards the partial object
 * and returns null.
 */
package club.weldebex.tcp.parser.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolDescriptionServerObject implements ITCPServerObject{
    private static final Logger log = LoggerFactory.getLogger(ProtocolDescriptionServerObject.class);


    private int[] version = new int[4];
    private String charset;
    private String webroot;
    private String webhost;

    String server;

    private ProtocolDescriptionServerObject(String server)
    {
        this.server = server;
    }


    public static ProtocolDescriptionServerObject create(String s){
        ProtocolDescriptionServerObject result = null;
        log.debug(s);
        try {
            String s1;
            String s2;
            int i;

            i = s.indexOf(";");
            result = new ProtocolDescriptionServerObject(s.substring(0,i));

            // A missing semicolon, a missing "http:", or an "http:" before the semicolon makes
            // substring throw, and create returns null.
            s1 = s.substring(i+1,s.indexOf("http:")).replaceAll("\\s+","");

            s2= s.substring(s.indexOf("http:")).replaceAll("\\s+","");


            result.parseVersion(s1);

            result.parseParams(s2);
        } catch (Exception e) {
            log.error("{}",e);
            result = null;
        }

        return result;
    }

    /**
     * Fills version by position. Fewer than four parts leave the rest at 0, and more than four
     * throw, so create returns null.
     */
    private void parseVersion(String s)
    {
        String[] ss = s.split("\\.");

        for(int i=0; i<ss.length; i++)
            version[i] = Integer.valueOf(ss[i]);
    }

    private void parseParams(String s)
    {
        String[] ss = s.split(";");

        for(String sss : ss) {
            // Only the text between the first and second colon becomes the value. The leading
            // "http:..." token falls to the default branch. A pair without a colon throws when
            // token[1] is read, so create returns null.
            String[] token = sss.split(":");
            switch (token[0]) {
                case "charset":
                    charset = token[1];
                    break;
                case "webroot":
                    webroot = token[1];
                    break;
                case "webhost":
                    webhost = token[1];
                    break;
                default:
                    log.debug("Unknovn params:{} value={}",token[0],token[1]);
                    break;
            }
        }
    }


    @Override
    public String toString() {
        return "ProtocolDescriptionServerObject{" +
                "majorVersion=" + getMajorVersion() +
                ", minorVersion=" + getMinorVersion() +
                ", releaseVersion=" + getReleaseVersion() +
                ", buildVersion=" + getBuildVersion() +
                ", charset='" + charset + '\'' +
                '}';
    }

    public int getMajorVersion() {
        return version[0];
    }

    public int getMinorVersion() {
        return version[1];
    }

    public int getReleaseVersion() {
        return version[2];
    }

    public int getBuildVersion() {
        return version[3];
    }

    public String getCharset() {
        return charset;
    }

    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.PROTOCOL_DESCRIPTION;
    }
}
