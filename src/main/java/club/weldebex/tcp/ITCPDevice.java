/*
 * Text-line connection to a server that can be opened, written to and closed.
 */
package club.weldebex.tcp;

public interface ITCPDevice {


    void connect(String host, int port);




    boolean isReady();




    void destroy();

    void closeConnection();

    void write(String text);

}
