package com.garvabex.unityide.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中照片的PNG数据列表, handed to Unity by the photo browser.
 */
public class PhotoList extends ArrayList<byte[]> {
    public PhotoList(List<byte[]> pngDatas) {
        super(pngDatas);
    }
}
