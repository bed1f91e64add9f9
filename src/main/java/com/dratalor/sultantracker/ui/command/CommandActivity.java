/*
 * Lists device commands and carries out the one the user taps. onCreate reads the Device from the
 * intent and fills the RecyclerView with a CommandAdapter built from the commands string array.
 * Clicks are handled by position: rows 0 and 1 go to CommandPresenter, which posts them to the
 * server. Rows 2 and 3 open the messaging app with a text addressed to the device's SIM number.
 */
package com.dratalor.sultantracker.ui.command;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.utils.BaseActivity;

import pub.devrel.easypermissions.EasyPermissions;

public class CommandActivity extends BaseActivity implements CommandView{

    private RecyclerView recyclerView;
    private CommandAdapter adapter;
    private Device device;
    private CommandPresenter presenter;

    /**
     * Opens an SMS app with the message prefilled for the given number instead of sending it
     * directly, so the user still sends it. If no installed app handles smsto, resolveActivity
     * returns null and nothing happens.
     */
    private void sendSms(String sim,String command) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + sim));
        sendIntent.putExtra("sms_body", command);
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(sendIntent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command);

        device = (Device) getIntent().getSerializableExtra("DEVICE");
        presenter =new CommandPresenter(this);

        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommandAdapter(new CommandItemListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                    case 1:
                        // Position 0 or 1 is passed unchanged, and the presenter turns it into ON
                        // or OFF.
                        presenter.sendCommand(position,device);
                        break;
                    case 2:
                    case 3:
                        // Devices with a 10-character id take numeric relay commands
                        if (position == 2) {
                            if (device.getId().length() == 10) {
                                sendSms(device.getDevice_sim_number(),"9410000");
                            } else {
                                sendSms(device.getDevice_sim_number(),"RELAY,0#");
                            }
                        } else {
                            if (device.getId().length() == 10) {
                                sendSms(device.getDevice_sim_number(),"9400000");
                            } else {
                                sendSms(device.getDevice_sim_number(),"RELAY,1#");
                            }
                        }
                        break;
                }
            }
        },getResources().getStringArray(R.array.commands));

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
