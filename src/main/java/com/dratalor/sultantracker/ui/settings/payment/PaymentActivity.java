/*
 * Shows a vertical list of payment steps. It creates an empty list, and the StepAdapter fills it
 * from string-array resources while being built, before the list is attached to the RecyclerView.
 */
package com.dratalor.sultantracker.ui.settings.payment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Step;

import java.util.ArrayList;

public class PaymentActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ArrayList<Step> steps;
    private StepAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        recyclerView=findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(PaymentActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The list starts empty here and holds the steps as soon as the adapter constructor
        // returns.
        steps=new ArrayList<>();
        adapter=new StepAdapter(PaymentActivity.this,steps);
        recyclerView.setAdapter(adapter);

    }
}
