package net.garravex.vazhehparsi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class SelectActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_select);
    }

    @Override
    public void onClick(View v) {

        // Clicks from views with any other id do nothing.
        switch (v.getId()) {

            case R.id.tableImageView:

                Intent intent1 = new Intent(SelectActivity.this, MainActivity.class);
                startActivity(intent1);
                break;

            case R.id.prefixSuffixImageView:

                Intent intent2 = new Intent(SelectActivity.this, PrefixSuffixActivity.class);
                startActivity(intent2);
                break;

            case R.id.aboutImageView:

                // The three strings are shown on separate lines in the dialog body.
                String msg = getString(R.string.app_name) + "\n" + getString(R.string.version_str) + "\n" + getString(R.string.copyright);
                new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getString(R.string.about))
                        .setContentText(msg)
                        .show();

                break;
        }
    }
}
