package com.peldanex.gl.effects;

/**
 * Supplies the video display texture together with its width and height.
 */
public interface IBaseVideoFilter {
    /**
     * 生成视频显示纹理
     * @return 纹理id
     */
    int generateBaseVideoTexture();

    /**
     * 获取视频宽度
     */
    int getVideoWidth();

    /**
     * 获取视频高度
     */
    int getVideoHeight();
}
