/*
 * Shows the user's referral code as text and as a QR image, and lets the user close the screen or
 * share the code as plain text through the system chooser. Both the QR rendering and sharing read
 * the code from Config each time, and both do nothing when it is empty.
 */
package com.cylanor.client.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cylanor.client.R;
import com.cylanor.client.components.ProgressFragmentDialog;
import com.cylanor.client.utils.Config;

public class ReferralCodeActivity extends AppCompatActivity {

    @BindView(R.id.tvQRCode)
    public TextView tvQRCode;

    @BindView(R.id.ivQRCode)
    public ImageView ivQRCode;

    @BindView(R.id.btnClose)
    public Button btnClose;

    private ProgressFragmentDialog progressFragmentDialog;

    @OnClick(R.id.btnClose)
    public void close() {
        finish();
    }

    @OnClick(R.id.btnShare)
    public void share() {
        // An empty code is skipped, so the chooser never opens with a message that has no code in
        // it.
        if (!Config.getRefferalCode().isEmpty()) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            String text = getString(R.string.share_referral_code_body) + ": " + Config.getRefferalCode();

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_referral_code_title) + " " + getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is open, so the QR code does not vanish on a
        // screen timeout.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_referral_code);
        // Binding must come after setContentView because it looks views up in the inflated layout.
        // loadComponents runs after binding because it writes to tvQRCode and ivQRCode.
        ButterKnife.bind(this);

        loadComponents();
    }

    private void loadComponents() {

        if (!Config.getRefferalCode().isEmpty()) {
            tvQRCode.setText(Config.getRefferalCode());

            QRCodeWriter writer = new QRCodeWriter();
            try {
                // Asks for a 512 by 512 matrix. The size is then read back from the matrix instead
                // of being assumed.
                BitMatrix bitMatrix = writer.encode(Config.getRefferalCode(), BarcodeFormat.QR_CODE, 512, 512);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 has no alpha and uses 2 bytes per pixel, which is enough for black and
                // white. At 512 by 512 that is 524,288 bytes, against 1,048,576 for ARGB_8888.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // A set module becomes black and a clear one white. This takes one
                        // setPixel call per pixel, which is 262,144 calls for a 512 by 512 matrix.
                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                ivQRCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        Config.getGiftDescription().isEmpty();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped only when one exists.
        if (progressFragmentDialog != null) {
            progressFragmentDialog.dismiss();
            progressFragmentDialog = null;
        }
    }
}
