package com.dh.album.mediaload;

/**
 * Holds one device media file: path, size, modification time and type, plus a video duration, a
 * selection flag, a compressed-copy path and the original dimensions, which are filled in later.
 * The four-argument constructor leaves duration at 0. toString omits both dimensions.
 */
public class LocalMediaInfo {
	public enum Type{
		Image,Video
	}
	public String path;
	public long size;
	public long duration;
	public Type type;
	public long modified;
	public boolean isChecked;
	public String compressPath;
	public int originWidth;
	public int originHeight;

	public LocalMediaInfo(String path, long size,long duration, long modified, Type type){
		this.path = path;
		this.size = size;
		this.duration = duration;
		this.modified = modified;
		this.type = type;
	}

	public LocalMediaInfo(String path, long size, long modified, Type type){
		this.path = path;
		this.size = size;
		this.modified = modified;
		this.type = type;
	}

	@Override
	public String toString() {
		return "LocalMediaInfo{" +
				"path='" + path + '\'' +
				", size=" + size +
				", duration=" + duration +
				", type=" + type +
				", modified=" + modified +
				", isChecked=" + isChecked +
				", compressPath=" + compressPath +
				'}';
	}
}
