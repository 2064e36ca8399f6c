package image.pro;

/**
 * One search result: thumbnail, full image and source page URLs with their pixel sizes. All four
 * ad flags start false.
 */
public class ImageItem {

	public String thumbnailURL = "";
	public String originalImageURL = "";
	public String originalPageURL = "";
	int w = 0; // thumbnail width
	int h = 0; // thumbnail height
	int origW = 0; // original/full size image width
	int origH = 0; // original/full size image height
	// flags for triggering ads loading for the corresponding images
	public boolean adLoading_ThumbnailBitmap = false;
	public boolean adFinishedLoading_ThumbnailBitmap = false;
	public boolean adLoading_OriginalBitmap = false;
	public boolean adFinishedLoading_OriginalBitmap = false;

	public ImageItem(String thumbnail, String original, String page, int _w, int _h, int _ow, int _oh) {
		thumbnailURL = thumbnail;
		originalImageURL = original;
		originalPageURL = page;
		w = _w;
		h = _h;
		origW = _ow;
		origH = _oh;
		adLoading_ThumbnailBitmap = false;
		adFinishedLoading_ThumbnailBitmap = false;
		adLoading_OriginalBitmap = false;
		adFinishedLoading_OriginalBitmap = false;
	}

}
