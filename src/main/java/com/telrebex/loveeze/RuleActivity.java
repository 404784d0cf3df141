/*
 * Builds a read-only question-and-answer screen. onCreate pairs the entries of two string-array
 * resources by index into RulesModel objects, stores them in the rules list and hands that list to
 * RulesAdapter, which inflates one rule_list row per entry for the ListView. The up arrow in the
 * toolbar closes the screen.
 */
package com.telrebex.loveeze;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telrebex.loveeze.Models.RulesModel;

import java.util.ArrayList;

/**
 * FAQ: the questions and answers of the string arrays faq_questions and faq_answers.
 */
public class RuleActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate and passed to the adapter by reference, so the adapter's count is
     * the number of questions.
     */
    ArrayList<RulesModel> rules = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);
        Toolbar toolbar = findViewById(R.id.rule_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        // The loop runs over the questions. The answers array needs at least as many entries,
        // because answers[i] is read at the same index.
        for (int i = 0; i < questions.length; i++) {
            rules.add(new RulesModel(questions[i], answers[i]));
        }
        ListView listView = findViewById(R.id.rule_listview);
        listView.setAdapter(new RulesAdapter(rules, this));
    }

    /**
     * Static, so it holds no hidden reference to the activity; the context it inflates with is
     * passed in explicitly.
     */
    private static class RulesAdapter extends BaseAdapter {
        ArrayList<RulesModel> rules;
        Context context;

        RulesAdapter(ArrayList<RulesModel> rules, Context context) {
            this.rules = rules;
            this.context = context;
        }

        @Override
        public int getCount() {
            return rules.size();
        }

        @Override
        public Object getItem(int position) {
            return rules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view passed in is not reused.
            // attachToRoot is false because the ListView adds the returned row itself.
            View vi = LayoutInflater.from(context).inflate(R.layout.rule_list, parent, false);
            ((TextView) vi.findViewById(R.id.rule_question)).setText(rules.get(position).getQuestions());
            ((TextView) vi.findViewById(R.id.rule_answer)).setText(rules.get(position).getAnswers());
            return vi;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, and finishing returns to the
        // screen below.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
