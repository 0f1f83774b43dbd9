package standin;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/** The log upload server of the code (ftp.logs.example:21, which the hosts file points here). */
public class FtpStandIn {

    /** an FTP server on port 21 of this machine that takes the log uploads into dir */
    public static FtpServer start(File dir) throws Exception {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive data connections stay on loopback and on ports 30100 to 30110, so transfers
        // never leave this machine.
        data.setPassiveAddress("127.0.0.1");
        data.setPassivePorts("30100-30110");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("upload");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(dir.getAbsolutePath());
        // Without WritePermission the user could only read, and uploads would be refused.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
