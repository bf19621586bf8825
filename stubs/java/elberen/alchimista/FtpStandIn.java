package elberen.alchimista;

import android.database.sqlite.SQLiteDatabase;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * Stand-in for the company's FTP server, on this machine only: Apache FtpServer serves
 * target/ftp-site on port 21, the port the app names. The site is laid out from stubs/site as the
 * drink-mixing machine would leave it; each .sql file there becomes the SQLite database of the
 * same name (built with android.database.sqlite, so it runs under Robolectric).
 */
public final class FtpStandIn {

    /** The demo account, for people and tests; the only one that may write. */
    public static final String DEMO_USER = "demo";
    public static final String DEMO_PASSWORD = "demo123";

    public static final File SITE = new File("target/ftp-site");

    private static FtpServer server;

    private FtpStandIn() {
    }

    /** Lays the sample site out afresh and, the first time, starts the server. */
    public static synchronized void start() throws Exception {
        layOut(new File("stubs/site"), SITE);
        if (server != null)
            return;
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        addUser(users, DEMO_USER, DEMO_PASSWORD, true);
        // the service accounts that LoginActivity and HomeActivity name
        addUser(users, "FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER", false);
        addUser(users, "FTP_USER", "FTP_PASSWORD", false);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    private static void addUser(UserManager users, String name, String password, boolean write)
            throws Exception {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        user.setHomeDirectory(SITE.getAbsolutePath());
        if (write)
            user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
    }

    private static void layOut(File from, File to) throws Exception {
        to.mkdirs();
        for (File file : from.listFiles()) {
            String name = file.getName();
            if (file.isDirectory())
                layOut(file, new File(to, name));
            else if (name.endsWith(".sql"))
                buildDatabase(file, new File(to, name.replace(".sql", ".db")));
            else
                Files.copy(file.toPath(), new File(to, name).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void buildDatabase(File sql, File db) throws Exception {
        db.delete();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        String script = new String(Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8);
        for (String statement : script.replaceAll("--[^\n]*", "").split(";"))
            if (!statement.trim().isEmpty())
                database.execSQL(statement);
        database.close();
    }
}
