/*
 * Converts a legacy Word .doc file to an HTML file using Apache POI's HWPF converter. The document
 * is parsed and rendered into an empty DOM, serialized in memory as indented UTF-8 HTML, and
 * written to the output path by writeFile. Embedded images are written into the source file's
 * directory, and the picture manager points the HTML at that same directory. Failures are printed
 * and reported as a false return rather than thrown.
 */
package com.velvivan.signature.fast.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.usermodel.Picture;
import org.w3c.dom.Document;

public class DocToHtml {

    /**
     * 写文件
     *
     * @param content 内容
     * @param path   路径
     * @return false when the file could not be written
     */
    private static boolean writeFile(String content, String path) {
        // Both streams start as null so the finally block closes only the ones that were actually
        // opened; bw is closed before fos because it wraps it.
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            File file = new File(path);
            fos = new FileOutputStream(file);
            bw = new BufferedWriter(new OutputStreamWriter(fos, encoding));
            bw.write(content);
            bw.flush();
            // The finally block still runs after this return, but any close error there is only
            // printed and does not change the returned value.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    private static final String encoding = "UTF-8";

    public static boolean convert2Html(String fileName, String outPutFile) {
        try {
            HWPFDocument wordDocument = new HWPFDocument(new FileInputStream(fileName));
            WordToHtmlConverter wordToHtmlConverter = new WordToHtmlConverter(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());

            File file = new File(fileName);
            File fileParent = file.getParentFile();
            // A bare name such as "a.doc" has no parent directory, so the method returns false
            // before converting anything.
            if (fileParent == null)
                return false;
            String parent = fileParent.getAbsolutePath();
            //返回图片的路径
            wordToHtmlConverter.setPicturesManager((content, pictureType, suggestedName, widthInches, heightInches) -> parent + "/" + suggestedName);

            // Must come after setPicturesManager so the image references in the HTML carry the
            // absolute directory, e.g. "/sdcard/docs/" plus the suggested name.
            wordToHtmlConverter.processDocument(wordDocument);
            List<Picture> pics = wordDocument.getPicturesTable().getAllPictures();
            // Writes each embedded image next to the source file, where the HTML references point,
            // using parent + "/" + suggestFullFileName().
            for (int i = 0; i < pics.size(); i++) {
                Picture pic = pics.get(i);
                System.out.println();
                try (FileOutputStream picOut = new FileOutputStream(parent + "/" +
                        pic.suggestFullFileName())) {
                    pic.writeImageContent(picOut);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            Document htmlDocument = wordToHtmlConverter.getDocument();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DOMSource domSource = new DOMSource(htmlDocument);
            StreamResult streamResult = new StreamResult(out);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer serializer = tf.newTransformer();
            serializer.setOutputProperty(OutputKeys.ENCODING, encoding);
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            // With the html output method the DOM is serialized as HTML markup rather than XML,
            // using the UTF-8 encoding set just above.
            serializer.setOutputProperty(OutputKeys.METHOD, "html");
            serializer.transform(domSource, streamResult);
            out.close();

            String content = out.toString();

            //---------生成html文件
            return writeFile(content, outPutFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, including one from the parser, the converter or the
        // serializer.
        return false;
    }
}
