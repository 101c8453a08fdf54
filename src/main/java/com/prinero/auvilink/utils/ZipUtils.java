/*
 * Extracts, builds and inspects zip archives with the java.util.zip streams. unzip walks entries
 * in archive order, resolving each name against the target folder through resolveEntry, which
 * refuses paths that land outside it, and then creates folders or copies file bytes. zip recurses
 * through a file or folder with addFileToZip, naming entries relative to the source's parent
 * folder. getEntryStream opens a single entry, and listEntries returns entry names as relative
 * File objects filtered by kind.
 */
package com.prinero.auvilink.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void unzip(String zipPath, String targetPath) throws Exception {
        // Entries are read in archive order, and each read below returns bytes of the current
        // entry only.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry zipEntry;
        String szName = "";

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveEntry(targetPath, szName);
                folder.mkdirs();
            } else {
                File file = resolveEntry(targetPath, szName);
                LogUtils.log("createNewFile:" + file.getAbsolutePath());
                // Parent folders are created here because a file entry may come before, or
                // without, the entry for its folder.
                file.getParentFile().mkdirs();
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies exactly one file.
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * Both the target and the candidate are canonicalised, which resolves ".." and symbolic links,
     * before comparing paths.
     */
    private static File resolveEntry(String targetPath, String name) throws IOException {
        File base = new File(targetPath + File.separator).getCanonicalFile();
        File file = new File(targetPath + File.separator + name);
        String basePath = base.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String filePath = file.getCanonicalPath();
        // The candidate must lie under the target plus a separator or be the target itself; e.g.
        // with target "/t", "../x" resolves to "/x" and is rejected, and the separator keeps
        // "/t2/x" from matching "/t". The returned File keeps the unresolved path.
        if (!filePath.startsWith(prefix) && !filePath.equals(basePath)) {
            throw new IOException("Zip entry outside target folder: " + name);
        }
        return file;
    }

    /**
     * 压缩
     */
    public static void zip(String sourceFilePath, String zipFilePath) throws Exception {
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFilePath));

        File file = new File(sourceFilePath);
        addFileToZip(file.getParent() + File.separator, file.getName(), outZip);
        outZip.finish();
        outZip.close();
    }

    /**
     * 压缩文件的方法
     */
    private static void addFileToZip(String folderPath, String filePath, ZipOutputStream zipOut)
            throws Exception {
        if (zipOut == null) {
            return;
        }

        // Anything that is not a regular file is treated as a folder and listed.
        File file = new File(folderPath + filePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(filePath);
            FileInputStream inputStream = new FileInputStream(file);
            zipOut.putNextEntry(zipEntry);

            int len;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                zipOut.write(buffer, 0, len);
            }
            inputStream.close();
            zipOut.closeEntry();
        } else {
            // Only an empty folder gets its own entry, with a trailing separator so it survives
            // extraction; a non-empty folder is stored only through the entries of its children.
            String fileList[] = file.list();
            //如果没有子文件, 则添加进去即可
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }
            //如果有子文件, 遍历子文件
            for (int i = 0; i < fileList.length; i++) {
                // Child names are appended to the relative name, so entries keep the path below
                // the source's parent.
                addFileToZip(folderPath, filePath + File.separator + fileList[i], zipOut);
            }
        }
    }

    /**
     * The ZipFile stays open so the returned stream can read from it.
     */
    public static InputStream getEntryStream(String zipPath, String entryPath) throws Exception{
        ZipFile zipFile = new ZipFile(zipPath);
        ZipEntry entry = zipFile.getEntry(entryPath);
        return zipFile.getInputStream(entry);
    }

    /**
     * Entry names are neither resolved against a folder nor checked; each returned File is
     * relative, and isDir and isFile choose which kinds are kept.
     */
    public static List<File> listEntries(String zipPath, boolean isDir, boolean isFile) throws Exception {
        List<File> entries = new ArrayList<>();

        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry zipEntry;
        String szName = "";

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                // Same trailing-"/" removal as in unzip, so folder names come back without the
                // slash.
                File folder = new File(szName);
                if (isDir) {
                    entries.add(folder);
                }
            } else {
                File file = new File(szName);
                if (isFile) {
                    entries.add(file);
                }
            }
        }
        inZip.close();

        return entries;
    }
}
