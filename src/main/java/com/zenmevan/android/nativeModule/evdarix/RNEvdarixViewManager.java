/*
 * Shows a React Native view called RNEvdarix that opens an evdaRix PDF reader once the source,
 * pdfId and evdarixUnpackFolder props all have values. Each prop setter stores its value in a
 * field on the manager and calls openPDF when the other two are non-null. openPDF resolves the
 * folder <filesDir>/<unpackFolder>/<pdfId>, unpacks the archive at source into it if the folder is
 * empty, and then starts the reader activity from the current activity. When reading ends, the
 * manager sends onPDFReaderDidFinishReading to JS and clears pdfId and source, so both must be set
 * again before the reader reopens.
 */
package com.zenmevan.android.nativeModule.evdarix;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.evdarix.foundation.CompleteArchive;
import com.evdarix.foundation.Foundation;
import com.evdarix.foundation.FoundationContext;
import com.evdarix.lib.pdfreader.PdfReader;

import java.io.File;
import java.util.Map;

/**
 * React Native view manager "RNEvdarix". It opens a evdaRix PDF reader once the source, pdfId
 * and evdarixUnpackFolder props are all set, and it reports back to JS when reading ends.
 */
public class RNEvdarixViewManager
        extends SimpleViewManager<ReactViewGroup>
{
    private static final String TAG = "RNEvdarixViewManager";

    public static final String REACT_CLASS = "RNEvdarix";

    public static final String PROP_SOURCE = "source";
    public static final String PROP_UNPACK_FOLDER = "evdarixUnpackFolder";
    public static final String PROP_PDF_ID = "pdfId";
    public static final String PROP_ON_DID_FINISH = "onPDFReaderDidFinishReading";

    /**
     * All three start null and stay null until their prop arrives; openPDF relies on all of them
     * being set.
     */
    private String source = null;
    private String pdfId = null;
    private String unpackFolder = null;
    private String targetFolder = null;

    /**
     * Each createViewInstance call replaces this field, so the finish event goes to the id of the
     * view created most recently.
     */
    private ReactViewGroup RNView;
    private ThemedReactContext RNContext;
    private RCTEventEmitter RNEventEmitter;

    /**
     * Exports the finish event as a direct event whose registration name matches the prop name, so
     * JS receives it through the onPDFReaderDidFinishReading prop.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(PROP_ON_DID_FINISH, MapBuilder.of("registrationName", PROP_ON_DID_FINISH))
                .build();
    }

    @Override
    protected ReactViewGroup createViewInstance(ThemedReactContext reactContext)
    {
        RNView = new ReactViewGroup(reactContext);
        RNEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        RNContext = reactContext;
        return RNView;
    }

    private void openPDF() {
        String contentPath = this.getContentPath();
        // An empty path means getContentPath could not create the unpack folder, so no reader is
        // opened.
        if (contentPath.isEmpty()) {
            return;
        }

        File targetFolder = new File(contentPath);
        // Unpacking runs only when the folder exists and has no entries, so a second open of the
        // same pdfId reuses the files already there; a path that is not a directory skips
        // unpacking but still reaches the reader.
        if (targetFolder.isDirectory()) {
            Log.i(TAG,"Content available at " + targetFolder.getAbsolutePath());
            if (targetFolder.list().length == 0) {
                unpackArchive(this.source, contentPath);
                Log.e(TAG,"Empty directory : " + targetFolder.getAbsolutePath());
            }
        }

        // Article sharing is switched on, but a share request only logs the article title.
        final PdfReader pdfReader = new PdfReader(
                RNContext,
                contentPath,
                new PdfReader.Configuration() {
                    @Override
                    public void shareArticleContent(PdfReader.Article article, Activity activity) {
                        Log.i(TAG,"Share article: " + article.title);
                    }
                    @Override
                    public boolean isArticlesSharingEnabled() {
                        return true;
                    }
                });

        pdfReader.setReaderListener(new PdfReader.Listener() {
            @Override
            public void onFinishReading(PdfReader pdfReader) {
                Log.i(TAG,"on finish reading");
                RNEventEmitter.receiveEvent(
                        RNView.getId(),
                        PROP_ON_DID_FINISH,
                        null
                );
                // After finishing, setting one prop alone no longer reopens: setPdfId finds source
                // null, and setPropSource finds pdfId null, until both have been set again.
                pdfId = null;
                source = null;
            }

            @Override
            public void onPdfLoadingError(Exception e) {
                // Loading errors are only logged; JS receives no event for them.
                Log.e(TAG,"Exception");
            }
        });

        // A fresh Intent carrying the new-task and clear flags replaces the current activity's
        // intent before the reader starts.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The current activity must be an AppCompatActivity, or the cast throws.
        AppCompatActivity activity = (AppCompatActivity) RNContext.getCurrentActivity();
        activity.setIntent(intent);
        pdfReader.startReaderActivity(activity);
    }

    /**
     * Builds <filesDir>/<unpackFolder>/<pdfId>; for example, unpackFolder "books" and pdfId "42"
     * give ".../files/books/42". mkdir creates one level only, so a nested unpackFolder needs its
     * parent folders to exist already, and if mkdir fails the method returns "".
     */
    private String getContentPath()
    {
        File rootDir = RNContext.getFilesDir();
        File unpackFolder = new File(rootDir.getAbsolutePath()+"/"+this.getUnpackFolder());

        if (!unpackFolder.exists() && !unpackFolder.mkdir()) {
            Log.e(TAG,"Mkdir fail : " + unpackFolder.getAbsolutePath());
            return "";
        }

        String pdfFolderPath = unpackFolder.getAbsolutePath()+"/"+this.getPdfId();
        File pdfFolder = new File(pdfFolderPath);
        if (!pdfFolder.exists()) {
            pdfFolder.mkdir();
        }

        return pdfFolderPath;
    }

    /**
     * Any Throwable from opening or unpacking the archive is logged and swallowed, so openPDF goes
     * on to start the reader even after a failed unpack.
     */
    private void unpackArchive(String sourcePath, String targetPath)
    {
        FoundationContext foundationContext = Foundation.createContext(RNContext);
        File evdarixFile = new File(sourcePath);

        try {
            CompleteArchive archive = new CompleteArchive(foundationContext, evdarixFile);
            archive.unpackTo(targetPath);
        } catch (Throwable throwable) {
            Log.e(TAG,"Unpack error : " + sourcePath);
            Log.e(TAG,"Unpack error infos : " + throwable.toString());
        }
    }

    /**
     * Once pdfId and the unpack folder are set, each new non-null source reopens the reader.
     */
    @ReactProp(name = PROP_SOURCE)
    public void setPropSource(ReactViewGroup view, String source)
    {
        this.source = source;
        if (source != null
                && this.unpackFolder != null
                && this.pdfId != null
        ) {
            openPDF();
        }
    }

    private String getSource()
    {
        return this.source;
    }

    /**
     * Changing pdfId while source and the unpack folder are set reopens the reader on the new
     * pdfId's folder.
     */
    @ReactProp(name = PROP_PDF_ID)
    public void setPdfId(ReactViewGroup view, String pdfId)
    {
        this.pdfId = pdfId;
        if (this.unpackFolder != null
                && this.source != null
        ) {
            openPDF();
        }
    }

    private String getPdfId()
    {
        return this.pdfId;
    }

    /**
     * Changing the unpack folder while pdfId and source are set reopens the reader under the new
     * root.
     */
    @ReactProp(name = PROP_UNPACK_FOLDER)
    public void setUnpackFolder(ReactViewGroup view, String unpackFolder)
    {
        this.unpackFolder = unpackFolder;
        if (this.pdfId != null
                && this.source != null
        ) {
            openPDF();
        }
    }

    private String getUnpackFolder()
    {
        return this.unpackFolder;
    }

    @Override
    public String getName()
    {
        return REACT_CLASS;
    }
}
