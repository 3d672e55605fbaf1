/*
 * Loads a text resource stored as two bytes per character, wraps it into lines that fit the screen
 * width, and draws one page of those lines with a scroll bar on the right and a bar along the
 * bottom. The constructor does all the work once: it decodes the stream, measures each character
 * with a small bold system font to find line breaks, then sizes the scroll thumb. paint draws from
 * topLine, while scrollUp and scrollDown move topLine and thumbY together.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
	//全部内容字符串
	public String text;
	//屏幕宽度
	public int width;
	//屏幕高度
	public int height;
	//每页字符行数
	public int linesPerPage;
	//字符总行数
	public int lineCount;
	//当前显示开始的字符行
	public int topLine;
	//字符行高度
	public int lineHeight;
	//字符内容宽度
	public int contentWidth;
	//文本字符注释
	public String lines[];

	//滚动条高度
	public int thumbHeight;
	//滚动条单位高度
	public int scrollStep;
	//滚动条坐标
	public int thumbY;

	/**
	 * 游戏文本注释构造函数
	 * @param filePath 字符注释文件路径
	 * @param screenWidth 当前手机界面宽度
	 * @param screenHeight 当前手机界面高度
	 */
	public TextPager(String filePath, int screenWidth, int screenHeight) {
		this.width = screenWidth;
		this.height = screenHeight;
		//1.根据文件路径获取到字符串信息
		InputStream is = getClass().getResourceAsStream(filePath);//读取文件字符串信息
		try {
			// The first two bytes are discarded; after them each character is a byte pair with the
			// low byte first.
			is.read();
			is.read();
			StringBuffer b = new StringBuffer();
			int n1, n2, value;
			while ((n1 = is.read()) >= 0){
				n2 = is.read();
				// For example, bytes 0x41 then 0x00 give n1 = 0x41, n2 = 0 and value 0x0041, the
				// character 'A'.
				value = (n2 << 8) | n1;
				b.append((char)value);
			}
			is.close();

			text = b.toString();//字符串
		}
		catch (Exception ex) {
			System.out.println(ex.toString());
		}

		//2.按照字符内容宽度，计算需要几行去显示全部字符内容
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// The 10 pixels held back match the scroll track that paint draws at width - 10.
		contentWidth = this.width - 10;//字符串内容宽度
		lineHeight = font.charWidth('国') + 2;//字符串行的高度
		// The 20 pixels held back are the bottom bar; for example, height 320 and lineHeight 14
		// give 300 / 14 = 21 lines per page.
		linesPerPage = (height - 20) / lineHeight;//每页能够显示控制多少行注释文字

		//3.遍历得出每行字符串的开始位置和行长度
		int length = text.length();//总字符长度
		int lineStart = 0;//当前行开始位置
		int lineWidth = 0;//行宽
		int start = 0;//行开始下标
		Vector startOffsets = new Vector();//注释文本行起始索引信息
		Vector lengths = new Vector();//注释文本每行字符串长度
		while (start < length) {
			startOffsets.addElement(new Integer(start));//加入行
			while (true) {
				// A "\r\n" pair is consumed as one break, and the break characters are left out of
				// the line's length.
				if ((text.charAt(start) == '\n') || (text.charAt(start) == '\r')) {//是否换行
					lengths.addElement(new Integer(start - lineStart));
					if (start + 1 < length && text.charAt(start) == '\r' && text.charAt(start + 1) == '\n') {
						start += 2;
					}
					else {
						start++;
					}
					lineStart = start;
					lineWidth = 0;
					if (start >= length) {
						break;
					}
					// The break is taken first when the text ends right after a newline, so no
					// empty last line is added.
					startOffsets.addElement(new Integer(lineStart));
					continue;
				}

				lineWidth += font.charWidth(text.charAt(start));
				start++;
				//超出左右边界还没遇到换行，或已到尽头，就结束当前行
				if (lineWidth >= (contentWidth - lineHeight) || start >= length) {
					lineWidth = 0;
					lengths.addElement(new Integer(start - lineStart));
					lineStart = start;
					break;
				}
			}
		}

		//4.把注释内容转化为String数组形式
		int offsets[] = new int[startOffsets.size()];
		int lens[] = new int[lengths.size()];

		lines = new String[startOffsets.size()];//存储字符串数组
		lineCount = startOffsets.size();//字符行数

		Enumeration startEnum = startOffsets.elements();//起始下标
		Enumeration lengthEnum = lengths.elements();//行字符长度
		int index = 0;
		while (startEnum.hasMoreElements() && lengthEnum.hasMoreElements()) {
			Integer s = (Integer) startEnum.nextElement();
			Integer l = (Integer) lengthEnum.nextElement();
			offsets[index] = s;
			lens[index] = l;
			lines[index] = text.substring(offsets[index], offsets[index] + lens[index]);
			index++;
		}

		//5.计算上下滚动条的参数
		scrollStep = (height - 20) / lines.length;//滚动条单位长度
		if (scrollStep <= 0) scrollStep = 1;
		thumbHeight = scrollStep * linesPerPage;
	}

	/*
	 * 显示文本:绘制游戏注释文本内容的UI
	 */
	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF);// 设置颜色
		g.setFont(GameCanvas.menuFont);
		g.fillRect(0, 0, width, height);//背景

		int y = 1;
		g.setColor(0x000000);// 设置为黑色
		//绘制文本内容
		for (int i = 0; i < linesPerPage; i++) {
			// On the last page fewer lines may remain, and the rest of the page stays blank.
			if ((i + topLine) < lineCount) {
				g.drawString(lines[i + topLine], 4, y, Graphics.TOP | Graphics.LEFT);
				y += lineHeight;
			}
		}

		//绘制注释上下滚动条和返回区域
		g.setColor(0xd6d3ce);
		g.fillRect(width - 10, 0, 10, height - 20);
		g.setColor(0x44abde);
		g.fillRect(0, height - 20, width, 20);
		g.setColor(0x0000FF);// 设置颜色
		g.drawString("返回", width - 32, height - 15, 0);

		// The thumb is drawn only when it is shorter than the track, that is, when the text spans
		// more than one page.
		if (thumbHeight < (height - 20)) {
			g.setColor(0x848284);// 设置为灰色
			g.fillRect(width - 9, thumbY, 9, thumbHeight);//滚动条
		}
	}

	/*
	 * 向上滚动
	 */
	public final void scrollUp() {
		if (topLine > 0) {
			topLine--;//当前显示首行
		}
		if (thumbY > 0) {
			thumbY -= scrollStep;
			// Clamps the thumb so its top stays on the track.
			if (thumbY < 0) {
				thumbY = 0;
			}
		}
	}

	/*
	 * 向下滚动
	 */
	public final void scrollDown() {
		// topLine stops at lineCount - linesPerPage so the final page stays full.
		if (topLine < (lineCount - linesPerPage)) {
			topLine++;
		}
		if ((thumbY + thumbHeight) < (height - 20)) {
			thumbY += scrollStep;
			if ((thumbY + thumbHeight) > (height - 20)) {
				// This keeps the thumb's bottom edge on the track when the last step overshoots.
				thumbY = (height - 20) - thumbHeight;
			}
		}
	}

}
