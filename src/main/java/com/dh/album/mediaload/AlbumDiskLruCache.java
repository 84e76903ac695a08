/*
 * Wraps a DiskLruCache that keeps one file per key, capped at 30 MB, in a cache directory named
 * "dhu_album". init must succeed first; until then the field is null, so every method returns null
 * or false or does nothing. saveFile writes bytes through an editor and commits them, getFile
 * opens a stream from a snapshot, and getFileSavePath builds the entry's file path. Failures are
 * printed and turned into false or null instead of being thrown.
 */
package com.dh.album.mediaload;

import android.content.Context;

import com.dh.base.commutils.CommonUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AlbumDiskLruCache {
	/**
	 * 30 * 1024 * 1024 = 31,457,280 bytes.
	 */
	private static final int MAX_SIZE = 30 * 1024 * 1024;
	private static final int FILE_INDEX = 0;
	private static final int VALUE_COUNT = 1;
	private static final int APP_VERSION = 1;
	private static final String DISK_CACHE_UNIQUE_NAME = "dhu_album";
	private DiskLruCache mDiskLruCache;
	public void init(Context context){
		try {
			// On IOException the field is not assigned, so the cache stays unusable.
			mDiskLruCache = DiskLruCache.open(
					new File(CommonUtil.getCachePath(context, DISK_CACHE_UNIQUE_NAME))
					, APP_VERSION
					, VALUE_COUNT
					, MAX_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getFileSavePath(String key){
		if(ifNotNull()) {
			// DiskLruCache names a clean value file key.index, so key "abc" maps to <dir>/abc.0;
			// null comes back unless that file exists.
			String path = mDiskLruCache.getDirectory().getAbsolutePath() + File.separator + key + "." + FILE_INDEX;
			if (new File(path).exists()) {
				return path;
			}
		}
		return null;
	}

	public boolean saveFile(String key, byte[] data){
		OutputStream os = null;
		DiskLruCache.Editor editor = null;
		try {
			if(ifNotNull()){
				// edit returns null while another edit of the same key is open, which leads to
				// false.
				editor = mDiskLruCache.edit(key);
				if(editor != null){
					os = editor.newOutputStream(FILE_INDEX);
					os.write(data);
					editor.commit();
					return true;
				}
			}
		} catch (IOException e) {
			if(editor != null){
				try {
					// Aborting releases the key so a later edit can proceed.
					editor.abort();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		}finally {
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public boolean isOpened(){
		if(ifNotNull()){
			// False both before a successful init and after close().
			return !mDiskLruCache.isClosed();
		}
		return false;
	}

	public InputStream getFile(String key){
		InputStream inputStream = null;
		if(ifNotNull()){
			try {
				DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
				if(snapshot != null){
					// The caller owns the returned stream and must close it.
					inputStream = snapshot.getInputStream(FILE_INDEX);
					return inputStream;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void close(){
		if(ifNotNull()){
			try {
				mDiskLruCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void flush(){
		if(ifNotNull()){
			try {
				mDiskLruCache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean ifNotNull(){
		if(mDiskLruCache != null){
			return true;
		}
		return false;
	}
}
