{"active": 1, "package": "com.example.drums", "title": "Drum Beats", "content": "Play the drums to your favourite songs.", "icon": "http://api.example/driftad/icon.png"}
