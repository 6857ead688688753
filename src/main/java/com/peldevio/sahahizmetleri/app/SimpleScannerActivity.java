/*
 * Shows a full-screen camera scanner and returns the first decoded barcode text as the "barcode"
 * extra with RESULT_OK.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans one barcode and returns its text as the "barcode" extra.
 */
public class SimpleScannerActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again and the camera restarted on every resume, because onPause stops
        // it.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is freed whenever the screen leaves the foreground.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent data = new Intent();
        data.putExtra("barcode", rawResult.getText());
        setResult(RESULT_OK, data);
        // Only the first scan is returned; the screen closes right after it.
        finish();
    }
}
