package localdata;

/**
 * One received push message, as its data bundle carried it (act, obj, subj, msg, title, img,
 * url, btn, btnimg). act 1 = a like, 2 = a comment, 3 and more = a promotion.
 */
public class GCMMessage {

	public final int act;
	public final int obj;
	public final int subj;
	public final String msg;
	public final String title;
	public final String img;
	public final String url;
	public final String btn;
	public final String btnImage;

	public GCMMessage(int act, int obj, int subj, String msg, String title, String img, String url, String btn, String btnImage) {
		this.act = act;
		this.obj = obj;
		this.subj = subj;
		this.msg = msg;
		this.title = title;
		this.img = img;
		this.url = url;
		this.btn = btn;
		this.btnImage = btnImage;
	}
}
