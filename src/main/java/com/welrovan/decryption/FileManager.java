package com.welrovan.decryption;

import com.welrovan.utils.PropertyFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Static helpers that create and extract AES-256 encrypted zip archives with zip4j.
 */
public class FileManager {
	/**
	 * Shared static state: every createEncryptedZip call replaces this list, and it is used only
	 * for the file count that is printed.
	 */
	private static List<File> zipFileList = null;

	/**
	 * Files lying directly in pathName are collected. Below that, only directories nested inside a
	 * subdirectory are recursed into.
	 */
	private static void populateZipFiles(String pathName) {
		File file = new File(pathName);
		File[] listFiles = file.listFiles();
		for (int i=0; i <listFiles.length; i++ ) {
			if (listFiles[i].isDirectory()) {
				File[] internalFiles = listFiles[i].listFiles() ;
				for (int j=0; j < internalFiles.length; j++ ) {
					if (internalFiles[j].isDirectory()) {
						String folderName = internalFiles[j].getAbsolutePath();
						populateZipFiles(folderName);
					}
				}
			} else {
				zipFileList.add(listFiles[i]);
			}
		}
	}

	public static String createEncryptedZip(String srcFolderPath, String zipFileName, String zipFilePassword) {
		String zipFilePath = new StringBuilder(srcFolderPath).append(File.separator).append(zipFileName).toString();
		String retValue = zipFilePath;
		try {
			File zipFileNameWithPath = new File(zipFilePath);
			// Any archive already at the target path is deleted first, so each call starts from no
			// file.
			if (zipFileNameWithPath.exists()) {
				zipFileNameWithPath.delete();
			}
			zipFileList = new ArrayList<File>();
			populateZipFiles(srcFolderPath);
			ZipFile zipFile = new ZipFile(zipFilePath);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword(zipFilePassword);

			// False means the archive is not split, so the 1024 split length has no effect.
			zipFile.createZipFileFromFolder(srcFolderPath, parameters, false, 1024);

			System.out.println("Created an encrypted zip file with " + zipFileList.size() + " file(s).");
		} catch (ZipException e) {
			System.out.println("Unable to create the encrypted zip file (" + zipFilePath + "). Error Msg: " + e.getMessage());
			// Every public method returns its target path on success, or a string starting with
			// "Error Msg: " on a ZipException. Callers tell the two apart by that prefix.
			retValue = "Error Msg: " + e.getMessage();
		}
		return retValue;
	}

	public static String extractEncryptedZip(String zipFileName, String zipExtractPath, String zipFilePassword) {
		String retValue = zipExtractPath;
		try {
			ZipFile zipFile = new ZipFile(zipFileName);
			// The password is applied only to encrypted archives; plain archives extract without
			// it.
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(zipFilePassword);
			}
			zipFile.extractAll(zipExtractPath);
		} catch (ZipException e) {
			System.out.println("Unable to extract the encrypted zip file (" + zipFileName + "). Error Msg: " + e.getMessage());
			retValue = "Error Msg: " + e.getMessage();
		}
		return retValue;
	}

	/**
	 * Substring match against the entry name, so "b.txt" selects both "dir/b.txt" and "ab.txt".
	 * The first hit ends the loop, and an empty list selects nothing.
	 */
	private static boolean isExtractRequired(String fileName, List<String> extractFileList) {
		boolean bResult = false;
		for (int i=0; i < extractFileList.size() && !bResult; i++) {
			bResult = fileName.indexOf(extractFileList.get(i)) > -1;
		}
		return bResult;
	}

	public static String extractSelectedFilesFromEncryptedZip(String zipFileName, String zipExtractPath,
			String zipFilePassword, List<String> extractFileList) {
		String retValue = zipExtractPath;
		try {
			ZipFile zipFile = new ZipFile(zipFileName);
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(zipFilePassword);
			}
			@SuppressWarnings("unchecked")
			List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
			// A null header list extracts nothing and still returns the extract path.
			if (fileHeaderList != null) {
				for (int i=0; i < fileHeaderList.size(); i++) {
					FileHeader fileHeader = fileHeaderList.get(i);
					if (isExtractRequired(fileHeader.getFileName(), extractFileList)) {
						System.out.println("Extracting " + fileHeader.getFileName());
						zipFile.extractFile(fileHeader, zipExtractPath);
					}
				}
			}
		} catch (ZipException e) {
			System.out.println("Unable to extract selected files from the encrypted zip file (" + zipFileName + "). Error Msg: " + e.getMessage());
			retValue = "Error Msg: " + e.getMessage();
		}
		return retValue;
	}

	public static void main(String[] args) {
		String filePassword = "ZIP_PASSWORD_PLACEHOLDER";
		System.out.println("File Password: ********");
		System.out.println(" the path of encrypted content is "+ System.getProperty("user.home") + "/" + PropertyFile.getLauncherProperty("launcher.home.downloads") +"PIW2A");
		System.out.println(" Thie is the path of the decrypted file " + PropertyFile.getLauncherProperty("launcher.application.home.epub"));
		/* Extracting the encrypted file to a particular location */
		String decFileName = FileManager.extractEncryptedZip(System.getProperty("user.home") + "/" + PropertyFile.getLauncherProperty("launcher.home.downloads") +"PIW2A", PropertyFile.getLauncherProperty("launcher.application.home.epub"), filePassword);
		System.out.println("Decrypted File: " + decFileName);
	}

}
