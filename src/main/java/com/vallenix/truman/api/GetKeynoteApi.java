/*
 * Downloads a keynote file, stores it at the path KeynoteLocalCache gives for the course and
 * keynote pair, and returns that File. The constructor keeps both ids because decodeResponse needs
 * them again to find the target file.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetApi;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.common.util.IOUtils;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.datasource.KeynoteLocalCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;

/**
 * 获取课件文件，保存到本地
 * 
 */
public class GetKeynoteApi extends AbsGetApi<FbEmptyConst.EMPTY_FORM, File> {
	private int courseId;
	private int keynoteId;

	public GetKeynoteApi(int courseId, int keynoteId) {
		super(CourseUrl.keynoteUrl(courseId, keynoteId),
				new FbEmptyConst.EMPTY_FORM());
		this.courseId = courseId;
		this.keynoteId = keynoteId;
	}

	@Override
	protected File decodeResponse(HttpResponse response)
			throws DecodeResponseException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		File pdfFile = KeynoteLocalCache.getInstance().keynoteFile(courseId,
				keynoteId);
		// Any existing copy is deleted before the new body is written to the same path.
		if (pdfFile.exists()) {
			pdfFile.delete();
		}
		try {
			inputStream = HttpUtils.responseToStreamForImage(response);
			outputStream = new FileOutputStream(pdfFile);
			byte[] bytes = new byte[1024];
			int k = -1;
			// Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte body
			// takes writes of 1024, 1024 and 452 bytes when each read fills the buffer.
			while ((k = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, k);
			}
			outputStream.flush();
		} catch (IOException e) {
			// I/O errors are rethrown as DecodeResponseException, so they surface as decode
			// failures of the request.
			throw new DecodeResponseException(e);
		} finally {
			// Both streams are closed whether or not the copy succeeded, the output stream first.
			IOUtils.closeQuietly(outputStream);
			IOUtils.closeQuietly(inputStream);
		}
		return pdfFile;
	}

	@Override
	protected String apiName() {
		return GetKeynoteApi.class.getSimpleName();
	}

}
