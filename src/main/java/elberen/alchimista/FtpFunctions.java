package elberen.alchimista;

import android.content.Context;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The app's FTP client. One instance may be shared by several threads, so every method is
 * synchronized and two threads never interleave commands on one connection.
 */
public class FtpFunctions {

    private static final String TAG = "FtpFunctions";

    private final FTPClient mFTPClient = new FTPClient();

    /** Connects and logs in, with passive mode and binary transfers; true when logged in. */
    public synchronized boolean ftpConnect(String host, String user, String pwd, int port) {
        try {
            if (mFTPClient.isConnected())
                mFTPClient.disconnect();
            mFTPClient.connect(host, port);
            if (mFTPClient.login(user, pwd)) {
                mFTPClient.enterLocalPassiveMode();
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                return true;
            }
            mFTPClient.disconnect();
        } catch (Exception e) {
            Log.d(TAG, "Error: could not connect to host " + host);
        }
        return false;
    }

    /** Logs out and disconnects; true when the session closed. */
    public synchronized boolean ftpDisconnect() {
        try {
            mFTPClient.logout();
            mFTPClient.disconnect();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Error occurred while disconnecting from ftp server.");
        }
        return false;
    }

    /** Downloads a remote file to a local path; true when the file went across. */
    public synchronized boolean ftpDownload(String srcFilePath, String desFilePath) {
        if (!openSession())
            return false;
        try (FileOutputStream desFileStream = new FileOutputStream(desFilePath)) {
            return mFTPClient.retrieveFile(srcFilePath, desFileStream);
        } catch (Exception e) {
            Log.d(TAG, "download failed: " + srcFilePath);
        }
        return false;
    }

    /** Uploads a local file as desFileName into desDirectory; true when the file went across. */
    public synchronized boolean ftpUpload(String srcFilePath, String desFileName,
                                          String desDirectory, Context context) {
        if (!openSession())
            return false;
        try (FileInputStream srcFileStream = new FileInputStream(srcFilePath)) {
            return mFTPClient.changeWorkingDirectory(desDirectory)
                    && mFTPClient.storeFile(desFileName, srcFileStream);
        } catch (Exception e) {
            Log.d(TAG, "upload failed: " + srcFilePath);
        }
        return false;
    }

    /** Logs the names of the files in a remote folder. */
    public synchronized void ftpPrintFilesList(String dir_path) {
        try {
            for (FTPFile file : mFTPClient.listFiles(dir_path))
                Log.d(TAG, "File : " + file.getName());
        } catch (Exception e) {
            Log.d(TAG, "Error: could not list " + dir_path);
        }
    }

    // Download and upload are called with no ftpConnect before them: without a session they
    // open one with the logged-in user's own login.
    private boolean openSession() {
        return mFTPClient.isConnected()
                || ftpConnect(Global.HOST_SERVER, Global.Username, Global.Password, 21);
    }
}
